/*
 * Resolves chat user profiles and writes their avatar and nick into views. getUserInfo is the
 * shared lookup. It checks the in-memory contact list on ChatsActivity, then the UserDao database,
 * then falls back to a bare user named after the username, so callers always get a User. Remote
 * avatars load through Picasso and are made round by the private circle transformation. The
 * current user's avatar is instead decoded from a local file path kept in preferences, and
 * contacts are saved through InstHXSDKHelper.
 */
package com.cyvonia.kzwlg.driverclient.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.applib.utils.HXPreferenceUtils;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageTools;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户工具类
 * 
 */
public class UserUtils {
    
	/**
	 * Picasso transformation that crops a bitmap into a circle with ImageTools.toRoundBitmap.
	 */
	private static class ImageTransformation implements Transformation {
		
		public ImageTransformation(){
			
		}
		
		@Override
		public String key() {
			// Picasso folds this key into its cache key, which keeps rounded images apart from
			// untransformed ones of the same URL.
			return "circle";
		}

		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap result = ImageTools.toRoundBitmap(source);
			// Picasso expects the source to be recycled when a new bitmap is returned, and left
			// untouched when the same bitmap comes back.
			if (result != source) {
				source.recycle();
			}
			return result;
		}
		
    }
	
	/**
	 * 根据username获取相应user
	 * @param username
	 * @return
	 */
	public static User getUserInfo(String username, Context context){
		// first look it up in the contact list in memory
		User user = null;
		// Both sides are upper-cased with a fixed locale so that matching ignores case regardless
		// of the device locale; e.g. alice matches ALICE.
		String userNameUpCase = username.toUpperCase(Locale.UK);
		for (int i = 0; i < ChatsActivity.ContactInfoList.size(); i++) {
			String strUsername = ChatsActivity.ContactInfoList.get(i).getUsername().toUpperCase(Locale.UK);
			if (userNameUpCase.equals(strUsername)) {
				user = ChatsActivity.ContactInfoList.get(i);
				break;
			}		
		}
		
		//from disk
		if(user == null){
			// The DAO takes a list, so the single name is wrapped in a one-element list and the
			// first result, if any, is used.
			List<User> tempUserList = new ArrayList<User>();
			tempUserList.add(new User(username));
			UserDao userdao = new UserDao(context);
			List<User> userInfoList = userdao.getUserInfoList(tempUserList);
			if (userInfoList != null && userInfoList.size() > 0) {
				user = userInfoList.get(0);
			}		
		}
		
		//fallback: a user whose nick is the username
		if(user == null){
			// Fallback so that callers always receive a non-null User whose nick is the raw
			// username.
			user =  new User(username);
			user.setNick(username);
		}
		
		return user;
	}
	
	/**
     * 设置用户头像
     * @param username
     */
	public static void setUserAvatar(Context context, String username, ImageView imageView){
		User user = UserUtils.getUserInfo(username, context);
		if(user != null && user.getAvatarUrl() != null){
			// The default avatar shows as a placeholder while the URL loads and is rounded along
			// with the result; a user with no avatar URL gets the plain default drawable.
			Picasso.with(context).load(user.getAvatarUrl()).placeholder(R.drawable.default_chat_avatar).
			transform(new ImageTransformation()).into(imageView);
		} else{
			Picasso.with(context).load(R.drawable.default_chat_avatar).into(imageView);
		}
	}
	
	
	/**
	 * For callers that already hold the URL. A null or empty URL loads defaultResourceId directly,
	 * with no transformation, and needTransform chooses a round or an unchanged image.
	 */
	public static void setUserAvatar(Context context, String avatarUrl, ImageView imageView,int defaultResourceId, boolean needTransform){
		if(!TextUtils.isEmpty(avatarUrl)){
			if(needTransform)
				Picasso.with(context).load(avatarUrl).placeholder(defaultResourceId).
				transform(new ImageTransformation()).into(imageView);
			else{
				Picasso.with(context).load(avatarUrl).placeholder(defaultResourceId).
				into(imageView);
			}
		} else{
			Picasso.with(context).load(defaultResourceId).into(imageView);
		}
	}

    /**
     * 设置当前用户头像
     */
	public static void setCurrentUserAvatar(Context context, ImageView imageView) {
		//判断手机自身是否有photo
		boolean hasPic = false;
		// Path of the current user's own picture; it is decoded and rounded on the calling thread
		// rather than through Picasso.
		String avatarpic_path = HXPreferenceUtils.getInstance().getCurrentUserAvatar();
		if (!TextUtils.isEmpty(avatarpic_path)) {
			Bitmap avatar_bp = Helper.findBestPictureOnLocal(avatarpic_path);
			if (avatar_bp != null) {
				Bitmap avatarDest = ImageTools.toRoundBitmap(avatar_bp);
				if (avatarDest != null) {
					imageView.setImageBitmap(avatarDest);
					hasPic = true;
				}
			}
		}
		//本地没有头像时使用默认头像
		if (!hasPic) {
			// Reached when no path is stored, no bitmap is found, or rounding returns null.
			Picasso.with(context).load(R.drawable.default_chat_avatar).into(imageView);
		}
		
	}
	
	/**
     * 设置用户昵称
     */
    public static void setUserNick(Context context, String padusername,TextView textView){
        // Because of the fallback in getUserInfo, an unknown user shows the username itself as
        // nick.
        User user = getUserInfo(padusername, context);
        if(user != null){
            textView.setText(user.getNick());
        }else{
            textView.setText(padusername);
        }
    }
    
    public static void setUserNick(String username,String nick){
    }
    
    /**
     * 设置当前用户昵称
     */
    public static void setCurrentUserNick(TextView textView){
    	// The profile comes from the SDK helper's profile manager; the text is only set when
    	// textView is non-null.
    	User user =((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
    	if(textView != null){
    		textView.setText(user.getNick());
    	}
    }
    
    /**
     * 保存或更新某个用户
     * @param newUser
     */
    public static void saveUserInfo(User newUser){
        // Null users and users without a username are ignored and never reach saveContact.
        if(newUser == null || newUser.getUsername() == null){
            return;
        }
        ((InstHXSDKHelper) InstHXSDKHelper.getInstance()).saveContact(newUser);
    }
    
}
