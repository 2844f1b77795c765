package com.galdemex.service.adapter;

import com.galdemex.logic.model.User;

/**
 * The current user is the row whose is_default is 1, and setCurrentUser moves that mark to one
 * name.
 */
public interface IUserDbAdapter {
	
	/**
	 * 注册用户
	 * @param user
	 * @return
	 */
	public User registerUser(User user);
	
	/**
	 * 获取当前用户
	 * @return
	 */
	public User getCurrentUser();
	
	/**
	 * 修改当前用户密码
	 */
	public void updateModify(String newPassword);
	
	/**
	 * 更新用户
	 */
	public void updateUser(User user);
	
	/**
	 * 跟据名字获取用户
	 * @param name
	 * @return
	 */
	public User findUserByName(String name);
	
	/**
	 * 设置当前用户
	 * @param name
	 */
	public void setCurrentUser(String name);

}
