/*
 * Shows a tree of GaldemexTree nodes in one Spinner as a two-level drill-down. The level-one list
 * holds the root row plus every node at the subclass's start level. Picking one of those nodes
 * swaps in a level-two list: the root, that node's parent (or the node itself), and the parent's
 * children. infoList and the adapter are rebuilt together, so a spinner position indexes straight
 * into infoList. Subclasses supply the root row and the start level, and callers read the result
 * through getSpinnerId and getSpinnerLevel after onReady.
 */
package com.galdemex.ui.spinner;

import static com.galdemex.ui.spinner.SpinnerInfo.SpinnerLevel.LEVEL_ONE;
import static com.galdemex.ui.spinner.SpinnerInfo.SpinnerLevel.LEVEL_TWO;
import static com.galdemex.ui.spinner.SpinnerInfo.SpinnerType.ROOT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galdemex.R;
import com.galdemex.logic.model.GaldemexTree;
import com.galdemex.ui.view.SpinnerListener;
import com.galdemex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装需要使用树形下拉选项条Spinner控件，便于再次使用。
 * 主要功能有：
 * 1.获取根节点（地区和频道对于根节点的处理方式不一样）;
 * 2.设置树形结构，即从几级开始显示（地区可能需要从X级开始，而频道可能需要从X级开始）;
 * 3.监听当前选择条目，包括设置默认选项，和手动选择条目;
 * 4.无论树形结构随时改变，监听器返回的都是当前选择条目。
 */
public abstract class BaseTreeSpinner implements AdapterView.OnItemSelectedListener {
	private final List<? extends GaldemexTree> treeList;
	private final Spinner spinner;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayAdapter<String> treeAdapter;
	private final SpinnerListener spinnerListener;

	/**
	 * Rows in display order; replaced together with the adapter contents so that position i in
	 * onItemSelected is infoList.get(i).
	 */
	private List<SpinnerInfo> infoList = new ArrayList<SpinnerInfo>();
	/**
	 * Both stay null until a row is selected or preset.
	 */
	private String spinnerId;
	private String spinnerLevel;
	/**
	 * False until the first selection callback has run, so that first callback is not passed on to
	 * the listener.
	 */
	private boolean isSpinnerReady = false;

	public BaseTreeSpinner(Spinner spinner, SpinnerListener listener, List<? extends GaldemexTree> tlist, Context context) {
		mContext = context;
		this.spinner = spinner;
		this.spinnerListener = listener;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.base_spinner, null);
		treeAdapter = new ArrayAdapter<String>(mContext, R.layout.base_spinner_text);
		treeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.treeList = tlist;
		// 显示根节点
		infoList = getTreeLevelOne();
		setNameList(infoList, null);
		this.spinner.setOnItemSelectedListener(this);
	}

	/**
	 * 设置当前位置。
	 * 本方法默认显示二级菜单。
	 * @param treeId
	 *            要选中的节点ID.
	 */
	public void setPosition(String treeId) {
		if (!StringUtils.isEmpty(treeId)) {
			// Example: if treeId names a child C of parent P, the list becomes root, P, then P's
			// children, with C preselected.
			infoList = getTreeLevelTwo(treeId);
			setNameList(infoList, treeId);
		}
	}

	public Spinner getSpinner() {
		return spinner;
	}

	private void setNameList(List<SpinnerInfo> infoList, String defaultId) {
		treeAdapter.clear();
		for (SpinnerInfo info : infoList) {
			treeAdapter.add(info.getName());
		}
		spinner.setAdapter(treeAdapter);
		for (int i = 0; i < infoList.size(); i++) {
			SpinnerInfo info = infoList.get(i);
			// If ids repeat, the last match wins; with a null defaultId no row is preselected.
			if (info.getId().equals(defaultId)) {
				spinner.setSelection(i, true);
				// The preset is the current choice now; its selection callback comes later.
				spinnerId = info.getId();
				spinnerLevel = info.getTreeLevel();
			}
		}
	}

	/*
	 * 创建树结构;
	 * 对于频道（全部频道-游玩/购物/美食/住宿/美容等...）第一、二级菜单显示方式一样；
	 * 地区（全部地区-天河区/越秀区/从化区/花都区/...）而言需要从第三级显示，所以需要不一样的treeList。
	 */
	private List<SpinnerInfo> getTreeLevelOne() {
		List<SpinnerInfo> infoList = new ArrayList<SpinnerInfo>();
		SpinnerInfo rootTree = getRootTree();
		// Marking the root LEVEL_ONE keeps onItemSelected from treating it as the row that leads
		// back to level one.
		rootTree.setLevel(LEVEL_ONE);
		infoList.add(rootTree);

		List<GaldemexTree> tList = (List<GaldemexTree>) GaldemexTree.getListByLevel(getStartLevel(), treeList);
		for (GaldemexTree tree : tList) {
			// The two leading spaces indent node names under the root row.
			infoList.add(new SpinnerInfo(tree.getId(), "  " + tree.getName(), LEVEL_ONE, tree.getLevel()));
		}
		return infoList;
	}

	private List<SpinnerInfo> getTreeLevelTwo(String id) {
		List<SpinnerInfo> infoList = new ArrayList<SpinnerInfo>();
		SpinnerInfo rootTree = getRootTree();
		rootTree.setLevel(LEVEL_TWO);
		infoList.add(rootTree);
		GaldemexTree tree = GaldemexTree.getById(id, treeList);
		// Climbing one step makes a selected leaf show alongside its siblings; a node without a
		// parent heads its own list.
		if (GaldemexTree.hasParent(tree, treeList)) {
			tree = GaldemexTree.getParent(tree, treeList);
		}
		infoList.add(new SpinnerInfo(tree, LEVEL_TWO));
		infoList.addAll(getSubTrees(tree));
		return infoList;
	}

	// 获取子树结构.
	private List<SpinnerInfo> getSubTrees(GaldemexTree tree) {
		List<SpinnerInfo> infoList = new ArrayList<SpinnerInfo>();
		List<GaldemexTree> subList = (List<GaldemexTree>) GaldemexTree.getSubList(tree.getId(), treeList);
		for (GaldemexTree subTree : subList) {
			infoList.add(new SpinnerInfo(subTree.getId(), "  " + subTree.getName(), LEVEL_TWO, subTree.getLevel()));
		}
		return infoList;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SpinnerInfo info = infoList.get(position);
		spinnerId = info.getId();
		spinnerLevel = info.getTreeLevel();
		// Root row of a level-two list: rebuild the level-one list, with no row preselected.
		if (LEVEL_TWO.equals(info.getLevel()) && ROOT.equals(info.getType())) {
			infoList = getTreeLevelOne();
			setNameList(infoList, null);
		}
		// Non-root level-one row: drill down, so choosing node A rebuilds the list as root, A's
		// parent or A, and the children, with A preselected.
		if (LEVEL_ONE.equals(info.getLevel()) && !ROOT.equals(info.getType())) {
			setPosition(spinnerId);
		}
		// 调用监听器，以便返回选择的条目.
		if (isSpinnerReady && spinnerListener != null) {
			// Reached on every callback after the first, once spinnerId and spinnerLevel already
			// hold the chosen row.
			spinnerListener.onReady();
		}
		isSpinnerReady = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 获取默认的根节点.
	protected abstract SpinnerInfo getRootTree();

	// 获取子节点开始的级别，通过这个级别可以获取子节点的列表.
	protected abstract String getStartLevel();

	/**
	 * get spinnerId
	 * 
	 * @return
	 */
	public String getSpinnerId() {
		return spinnerId;
	}

	/**
	 * get spinner level
	 * 
	 * @return
	 */
	public String getSpinnerLevel() {
		return spinnerLevel;
	}
}
