/*
 * Collects a shop review (four star ratings, text and cost) plus up to three photos, and submits
 * it. On entry, getExtra fills the category labels from the ShopDetail extra and opens
 * ShareCommentIntroActivity. Whichever camera or album option was chosen there comes back through
 * onActivityResult. The upload area offers the same two choices while fewer than three photos are
 * held. Each picked image becomes a Bitmap and a file path, pushed together into PhotoStack, which
 * mirrors them in three ImageViews. Submitting posts the comment first; when the server replies
 * with a comment id, the stored paths are uploaded one by one, the list page is told to refresh,
 * and this page finishes with RESULT_OK.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.R;
import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.logic.model.ShareComment;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.widget.PerCapitaTextView;
import com.galdemex.ui.widget.TasteTextView;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Drawables;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ActionLog;
import com.galdemex.util.log.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享评论页面组件
 */
public class ShareCommentActivity extends TopBarFrame {

	private static final String UPLOAD_COMMENT_PHOTO_URL = "http://m.app.example:666/sns/comment/send_photo";
	/**
	 * 图片的参数
	 */
	private static final String IMAGE_TYPE = "image/*";
	private static final String EXTRA_CID = "EXTRA_CID";
	/**
	 * Bundle key that carries the tapped photo slot from ImageOnclick to the
	 * CANCEL_UPLOAD_PHOTO_DIALOG branch of onCreateDialog.
	 */
	private static final String EXTRA_IMAGE_INDEX = "EXTRA_IMAGE_INDEX";
	/**
	 * Request code for the intro page; the result code that comes back then carries
	 * DIALOG_CAMERA_SHOOT or DIALOG_PHONE_ALBUM rather than RESULT_OK.
	 */
	public static final int SHARE_COMMENT_INTRO = 2;//使用此对话框时的请求标识

	/**
	 * 对话框
	 */
	public static final int DIALOG_CAMERA_SHOOT = 3;
	public static final int DIALOG_PHONE_ALBUM = 4;
	/**
	 * Ids handled by onCreateDialog, which is called directly with them rather than through
	 * showDialog, so a new dialog is built on every tap.
	 */
	private static final int UPLOAD_PHOTO_DIALOG = 1;
	private static final int CANCEL_UPLOAD_PHOTO_DIALOG = 2;
	
	/**
	 * 界面上的控件
	 */
	private LinearLayout uploadPhotoLayout;
	private TextView uploadPhotoText;
	private ImageView firstPhoto;
	private ImageView secondPhoto;
	private ImageView thirdPhoto;
	private TextView tasteTextView;
	private TextView perCapitaTextView;
	private RatingBar levelRB;
	private RatingBar tasteRB;
	private RatingBar conditionRB;
	private RatingBar serviceRB;
	private EditText commentContent;
	private EditText costEdit;
	private PhotoStack photoStack;

	/**
	 * 数据
	 */
	private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	/**
	 * Path of the last image read by handlePhoneAlbum or handleCameraShoot; onActivityResult
	 * stores it right after the matching Bitmap, so both are set in the same handler call.
	 */
	private String filePath = null;
	//服务器端需要依赖的参数
	private ShopDetail sd;

	/**
	 * 创建函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_comment_item);
	}

	@Override
	protected void init() {
		uploadPhotoText = (TextView)findViewById(R.id.upload_photo_textview);
		firstPhoto = (ImageView)findViewById(R.id.fist_photo);
		secondPhoto = (ImageView)findViewById(R.id.second_photo);
		thirdPhoto = (ImageView)findViewById(R.id.third_photo);
		// Built only after the three ImageViews are found, because its constructor captures them
		// into its slot list.
		photoStack = new PhotoStack();
		uploadPhotoLayout = (LinearLayout)findViewById(R.id.upload_photo_linearLayout);
		tasteTextView = (TextView)findViewById(R.id.taste_textview);
		perCapitaTextView = (TextView)findViewById(R.id.per_capita_textview);
		levelRB = (RatingBar)findViewById(R.id.level_ratingBar);
		tasteRB = (RatingBar)findViewById(R.id.taste_ratingBar);
		conditionRB = (RatingBar)findViewById(R.id.condition_ratingBar);
		serviceRB = (RatingBar)findViewById(R.id.service_ratingBar);
		commentContent = (EditText)findViewById(R.id.comment_edittext);
		costEdit = (EditText)findViewById(R.id.cost_edittext);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide()
		.setMiddleTextValue(R.string.TOP_BAR_COMMENT)
		.setRightBtnName(R.string.TOP_BAR_SUBMIT);
		// The right button, labelled as submit, gets its click handler from bindCommentBtn.
		bindCommentBtn();
	}

	@Override
	protected void getExtra() {
		// Expects the ShopDetail that ShareCommentListActivity passes under this same key; its cid
		// feeds the comment, the photo uploads and the intro page.
		sd = (ShopDetail)this.getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
		// Relies on init having already run, since uploadPhotoLayout is found there.
		uploadPhotoLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ELog.d("用户已经上传了" + photoStack.size() + "张照片");
				// Three is the number of ImageView slots in PhotoStack; a fourth add would index
				// past them.
				if(photoStack.size()<3){
					onCreateDialog(UPLOAD_PHOTO_DIALOG, bundle).show();
				}else{
					Toast.makeText(getSelfActivity(), getResources().getString(R.string.COMMENT_MAX_PIC_SIZE), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Only the first category sets the taste and per-capita labels; an empty list or a blank
		// name leaves them as laid out.
		List<ShopDetail.Category> categories = sd.getCategory();
		if (!categories.isEmpty()){
			String cat = categories.get(0).getName();
			if(StringUtils.isNotEmpty(cat)) {
				tasteTextView.setText(TasteTextView.getText(cat, getSelfActivity()));
				perCapitaTextView.setText(PerCapitaTextView.getText(cat, getSelfActivity()));
			}
		}
		
		// The intro page opens on every entry, and its chosen option comes back in
		// onActivityResult under SHARE_COMMENT_INTRO.
		Intent intent = new Intent(getSelfActivity(),ShareCommentIntroActivity.class);
		intent.putExtra("id", sd.getCid());
		this.startActivityForResult(intent, SHARE_COMMENT_INTRO);
		overridePendingTransition(R.anim.slide_top_to_bottom, 0);
	}

	/**
	 * 将评论提交给后台的服务器
	 */
	private void bindCommentBtn() {
		getTopBar().setRightBtnOnclick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String commentStr = commentContent.getText().toString();
				// A blank comment is refused here and nothing is sent.
				if(StringUtils.isEmpty(commentStr)) {
					Toast.makeText(getSelfActivity(), getResources().getString(R.string.COMMENT_CONTENT_NOT_EMPTY), Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> commentParams = new HashMap<String, String>();
					// Ratings are sent as float text, so three and a half stars becomes "3.5".
					commentParams.put("level", String.valueOf(levelRB.getRating()));
					commentParams.put("taste", String.valueOf(tasteRB.getRating()));
					commentParams.put("condition", String.valueOf(conditionRB.getRating()));
					commentParams.put("service", String.valueOf(serviceRB.getRating()));
					commentParams.put("content", commentStr);
					// Cost is sent exactly as typed, which may be empty.
					commentParams.put("cost", costEdit.getText().toString());
					commentParams.put("shopId",sd.getCid());
					// Photo ids stay empty in the comment itself; UserCommentTask attaches the
					// photos afterwards using the returned comment id.
					commentParams.put("photoId_1", "");
					commentParams.put("photoId_2", "");
					commentParams.put("photoId_3", "");
					UserCommentTask userCommentTask = new UserCommentTask(commentParams);
					userCommentTask.run("用户评论任务",getTaskManager());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Any id other than the two below returns null.
		Dialog dialog = null;
		if(id == UPLOAD_PHOTO_DIALOG){
			dialog = new AlertDialog.Builder(getSelfActivity())
			.setTitle(R.string.DIALOG_TITLE_UPLOAD_PHOTO)
			.setItems(R.array.DIALOG_UPLOAD_PHOTO,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens the camera and item 1 the image chooser, following the
							// order of the DIALOG_UPLOAD_PHOTO array.
							if (which == 0) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, DIALOG_CAMERA_SHOOT);
							} else if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType(IMAGE_TYPE);
								startActivityForResult(Intent.createChooser(intent,getApplicationContext()
										.getText(R.string.ALBUM_PHOTO_MESSAGE)),
										DIALOG_PHONE_ALBUM);
							} 
						}
					}).create();
		}else if(id == CANCEL_UPLOAD_PHOTO_DIALOG){
			// Slot index put in the bundle by ImageOnclick; confirming hands it to
			// CancelPhotoOnclick, which removes that photo.
			int index = args.getInt(EXTRA_IMAGE_INDEX);
			dialog = new AlertDialog.Builder(getSelfActivity())
			.setTitle(R.string.DIALOG_TITLE_CANCEL_UPLOAD_PHOTO)
			.setPositiveButton(R.string.DIALOG_OK, new CancelPhotoOnclick(index))
			.setNegativeButton(R.string.DIALOG_CANCEL,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
				}
			}).create();
		}
		return dialog;
	}
	
	
	/**
	 * 当用户拍摄完一张照片之后
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when the intro page is skipped, leaves the photos unchanged.
		if (data != null) {
			Bitmap cameraBitmap = null;
			if(requestCode == DIALOG_CAMERA_SHOOT && resultCode == RESULT_OK) { //从相机中返回照片
				cameraBitmap = handleCameraShoot(data);
			} else if(requestCode == DIALOG_PHONE_ALBUM && resultCode == RESULT_OK){ //从图片库中返回路径
				cameraBitmap = handlePhoneAlbum(data);
			} else if(requestCode == SHARE_COMMENT_INTRO && resultCode == DIALOG_CAMERA_SHOOT) { //引导页中拍照
				cameraBitmap = handleCameraShoot(data);
			} else if(requestCode == SHARE_COMMENT_INTRO && resultCode == DIALOG_PHONE_ALBUM) { //引导页中选择相册
				cameraBitmap = handlePhoneAlbum(data);
			}
			
			/**
			 * 重新更新图片界面显示
			 */
			if(cameraBitmap!=null){
				// The Bitmap and filePath are pushed as a pair so that PhotoStack's photo and path
				// lists stay index-aligned.
				photoStack.add(cameraBitmap);
				photoStack.addPath(filePath);
			}
		}
	}

	/**
	 * Resolves the picked content Uri to a file path through the MediaStore DATA column of the
	 * first row, then loads the image from that path with Drawables.imagesZoom. A null cursor or a
	 * missing column returns null and leaves filePath as it was.
	 */
	private Bitmap handlePhoneAlbum(Intent data) {
		Bitmap cameraBitmap = null;
		Uri mUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(mUri, proj, null, null, null);
		if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index != -1) {
				actualimagecursor.moveToFirst();
				filePath = actualimagecursor.getString(actual_image_column_index);
				cameraBitmap = Drawables.imagesZoom(filePath);
			}
		}
		return cameraBitmap;
	}

	/**
	 * Returns null when the thumbnail cannot be written, so onActivityResult adds nothing.
	 */
	private Bitmap handleCameraShoot(Intent data) {
		Bitmap cameraBitmap;
		// When the camera returns a thumbnail in the extras, the path is resolved through the
		// content resolver; with no Uri or no path for it, the thumbnail is written to a file of
		// its own, which is then uploaded. Otherwise the returned Uri's own path is used as the file.
		if (data.getExtras() != null) {//如果获取了图片显示
			cameraBitmap = (Bitmap) data.getExtras().get("data");
			filePath = data.getData() != null ? getRealPathFromURI(data.getData(),getContentResolver()) : null;
			if (filePath == null) {
				try {
					File thumbnail = File.createTempFile("camera", ".jpg", getCacheDir());
					FileOutputStream out = new FileOutputStream(thumbnail);
					// Writes JPEG at quality 90 into a uniquely named file in the app cache
					// directory; an IOException drops the photo.
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					filePath = thumbnail.getPath();
				} catch (IOException e) {
					cameraBitmap = null;
				}
			}
		} else {//没有显示图片,直接进入图片file部分
			Uri mUri = data.getData();
			cameraBitmap = Drawables.imagesZoom(mUri.getPath());
			filePath = data.getData().getPath();
		}
		return cameraBitmap;
	}
	
	/**
	 * 根据Uri获取文件真正路径
	 * @param contentUri
	 * @param resolver
	 */
	public static String getRealPathFromURI(Uri contentUri,ContentResolver resolver) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor =  resolver.query(contentUri, proj, null, null, null);
		// No cursor or no DATA column gives no path. The cursor is closed before returning.
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String path = null;
		// An empty cursor also gives null, because moveToFirst fails.
		if (column_index != -1 && cursor.moveToFirst())
			path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * 上传照片任务
	 */
	private class UploadPhotoTask extends RunHttpTask<PhotoInfo> {
		/**
		 * Sends one image file, with shopId and commentId params, to the photo endpoint given by
		 * TaskUrl.
		 */
		public UploadPhotoTask(String filePath,Map<String, String> params) {
			super(TaskUrl.getSendPhotoUrl(),filePath,params);
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseObject(jsonObject,PhotoInfo.class);
		}

		@Override
		protected void handleResultOnUIThread(PhotoInfo result) {
		}
	}
	
	/**
	 * Posts the comment form built in bindCommentBtn to TaskUrl's comment endpoint and maps the
	 * JSON reply onto ShareComment.
	 */
	private class UserCommentTask extends RunHttpTask<ShareComment>{

		public UserCommentTask(Map<String, String> params) {
			super(TaskUrl.getCommentUrl(),params);
		}

		@Override
		protected Object parseJsonRequest(JSONObject jsonObject) {
			return parseObject(jsonObject, ShareComment.class);
		}

		/**
		 * 当评论成功之后，上传该评论的图片.
		 */
		@Override
		protected void handleResultOnUIThread(ShareComment share) {
			//评论成功完成之后需要刷新评论列表
			ShareCommentActivity.this.sendBroadcast(new Intent(ShareCommentListActivity.SHARE_COMMENT_LIST_REFRESH_ACTION));
			// The refresh broadcast above is received by ShareCommentListActivity, which reloads
			// its list.
			ActionLog.SHARE_COMMENT();
			
			//获取评论id,然后提交一个图片到服务器
			String commentId = share.getCommentId();
			ELog.d("需要上传:" + photoStack.getPaths() + "张图片");
			// Starts one upload task per stored path, each tagged with the new comment id; with no
			// photos the loop does nothing. Uploads are started with run() and the page finishes
			// without waiting for them.
			for(String path : photoStack.getPaths()) {
				Map<String, String> uploadParams = new HashMap<String, String>();
				uploadParams.put("shopId", sd.getCid());
				uploadParams.put("commentId", commentId);
				UploadPhotoTask uploadPhotoTask = new UploadPhotoTask(path,uploadParams);
				uploadPhotoTask.run();
			}
			Toast.makeText(getSelfActivity(), getResources().getString(R.string.COMMENT_CONTENT_SUCCESS), Toast.LENGTH_SHORT).show();
			//执行完之后关闭当前页面
			ShareCommentActivity.this.setResult(RESULT_OK);
			ShareCommentActivity.this.finish();
		}
	}

	/**
	 * 维护最多三张图片的栈
	 * 连续添加，移除。
	 *
	 */
	private class PhotoStack {
		/**
		 * index is the last filled slot, -1 when empty, so it stays equal to size() - 1; photos
		 * and paths share positions with imageList.
		 */
		public int index = -1; //当前添加到的index.
		public List<Bitmap> photos  = new LinkedList<Bitmap>();
		public List<ImageView> imageList = new LinkedList<ImageView>();
		public List<String> paths = new LinkedList<String>();
		/**
		 * The slot order is fixed as first, second, third ImageView.
		 */
		public PhotoStack(){
			imageList.add(firstPhoto);
			imageList.add(secondPhoto);
			imageList.add(thirdPhoto);
		}
		/**
		 * 更新当前的ImageList中的图片
		 * 并且更新图片点击事件
		 * @param photo
		 */
		public void add(Bitmap photo){
			ActionLog.SELECT_PHOTO();
			photos.add(photo);
			index++;
			// The listener captures the slot number, so tapping that image later offers to remove
			// that position.
			imageList.get(index).setOnClickListener(new ImageOnclick(index));
			imageList.get(index).setImageBitmap(photo);
		}
		
		/**
		 * 新增照片存储的filePath
		 * @param path
		 */
		public void addPath(String path){
			paths.add(path);
		}

		/**
		 * 获取所有的文件路径
		 */
		public List<String> getPaths() {
			return paths;
		}

		/**
		 * 移除对应位置的Bitmap
		 * 需要遍历一遍循环之后的图片，所有的图片都需要更新
		 * @param position
		 */
		public void remove(int position){//position 是移除的position
			// Shifts the images after position one slot left by copying drawables. For example,
			// with three photos, remove(0) copies slot 1 into 0 and slot 2 into 1, then clears
			// slot 2, and index drops from 2 to 1. Remaining slots keep listeners with their own
			// slot numbers, which still match.
			for(int i = 0 ; i < photos.size() ; i++){//这是对移除position之后的图片进行更新
				if(i>position){
					imageList.get(i-1).setImageDrawable(imageList.get(i).getDrawable());
				}
			}
			// Removing from both lists keeps paths aligned with photos.
			photos.remove(position);
			paths.remove(position);
			// After the shift, the last filled slot is emptied and made unclickable.
			imageList.get(index).setImageBitmap(null);
			imageList.get(index).setOnClickListener(null);
			index--;
		}
		public int size(){
			return photos.size();
		}
		
		/**
		 * 图片上的点击事件
		 *
		 */
		public class ImageOnclick implements View.OnClickListener{
			/**
			 * Slot number fixed when the photo was added, passed through the bundle to the cancel
			 * dialog.
			 */
			final int index;
			public ImageOnclick(int index){
				this.index = index;
			}
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(EXTRA_IMAGE_INDEX, index);
				onCreateDialog(CANCEL_UPLOAD_PHOTO_DIALOG,bundle).show();
			}
		}
	}

	/**
	 * 取消上传图片的点击事件
	 * @param index 取消图片的编号
	 *
	 */
	private class CancelPhotoOnclick implements DialogInterface.OnClickListener{
		/**
		 * Slot to remove; photoStack.remove runs only when the positive button is pressed.
		 */
		private int index;
		public CancelPhotoOnclick(int index){
			this.index = index;
		}
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			photoStack.remove(index);
		}
	}

}
