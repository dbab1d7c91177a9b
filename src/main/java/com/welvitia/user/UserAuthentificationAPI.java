/*
 * Authenticates a user and manages global tokens. connect tries a pupil login first, then a token
 * login it treats as a teacher, then a test-account login, and stops at the first one that yields
 * a user id. A success clears loaded books and switches the document store to that user. The other
 * calls build their URLs from the account type's base URL and the user id.
 */
package com.welvitia.user;

import android.util.Log;

import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.network.API.PEUsersAPI;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthentificationAPI extends BaseAPI {
	/**
	 * Path suffixes appended to an account type's base API URL.
	 */
	private String AUTH_URL="/UserAuthentificationV2";
	private String TOKEN_URL="/UserGetGlobalTokenV2";
	private String USER_TOKEN="/UserTokenV2";
private String FREE_TOKEN_URL="/UserFreeGlobalTokenV2";
private String PRODUCTS_URL="/UserGetProductsV2";
/**
 * Credentials being authenticated. Each connection attempt overwrites its accountType, which then
 * picks the base URL for later calls.
 */
private UserAuthentification user;

public UserAuthentificationAPI(UserAuthentification user){
	this.user=user;
}
public UserAuthentification.UserDetails connect(){
		//Check pupil
	UserAuthentification.UserDetails result = connect(UserAuthentification.UserAccountType.PUPIL);
		// The pupil attempt counts only when the parsed details include a user id. The result's
		// account type is then copied back onto user.
		if (result!=null&&result.UIDUser!=null){
			user.accountType=result.accountType;
		} else {
			result = connectByToken();
			if (result != null && result.UIDUser != null) {
				// Only the result gets the teacher type, so user.accountType keeps the pupil value
				// set by the first attempt.
				result.accountType = UserAuthentification.UserAccountType.TEACHER;
			} else {
				result = null;
				//check test
				try {
					resetBearerToken();
					JSONObject jsonUser;
					String url = UserAuthentification.UserAccountType.TEST.getBaseAPIUrl()
							+ AUTH_URL;
					user.accountType = UserAuthentification.UserAccountType.TEST;
					jsonUser = (JSONObject) doPost(url, user);
					if (jsonUser != null) {
						result = new UserAuthentification.UserDetails(jsonUser, user.username, user.password);
						// A response without a user id counts as a failure, and null is returned.
						if (result.UIDUser != null) {
							result.accountType = UserAuthentification.UserAccountType.TEST;
						}else {
							result=null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		}

	// Local data is switched only after a successful login.
	if ((result!=null)&&(result.UIDUser!=null)){
		BooksItemsManager.getInstance().clearBooks();
		CoreDataManager.getInstance().changeUser(result);
	}
	return result;
}

/**
 * Sets the account type before building the URL. JSON or null-pointer failures yield null.
 */
private UserAuthentification.UserDetails connect( UserAuthentification.UserAccountType acType) {
	UserAuthentification.UserDetails result=null;
	user.accountType=acType;
	String url=user.accountType.getBaseAPIUrl()+AUTH_URL;
	JSONObject jsonUser ;
	try {
		jsonUser = (JSONObject) doPost(url, user);
		if (jsonUser != null) {
			result = new UserAuthentification.UserDetails(jsonUser, user.username, user.password);
		}
	} catch (JSONException | NullPointerException e) {}
	return result;
}
/**
 * Logs in with the stored user token. Any exception yields null.
 */
private UserAuthentification.UserDetails connectByToken() {
	UserAuthentification.UserDetails result=null;
	JSONObject jsonUser ;
	try {
		jsonUser = PEUsersAPI.connect(user.usertoken);
		if (jsonUser != null) {
			result = new UserAuthentification.UserDetails(jsonUser, user.usertoken);
		}
	} catch (Exception e) {}
	return result;
}
public UserAuthentification.UserToken getToken(UserAuthentification.UserDetails userDetails) throws JSONException, ParseException{
	UserAuthentification.UserToken result =null;
	// The URL is the base URL followed by /UserGetGlobalTokenV2/, the user id and /ANDROID.
	// Parsing errors propagate to the caller.
	JSONObject jsonContent = (JSONObject) doGet(user.accountType.getBaseAPIUrl()+TOKEN_URL+"/"+userDetails.UIDUser+"/ANDROID");
		result=new UserAuthentification.UserToken(jsonContent);
	return result;
}
public UserAuthentification.UserToken getProducts(UserAuthentification.UserDetails userDetails) throws JSONException, ParseException{
	UserAuthentification.UserToken result =null;
	JSONObject jsonContent = (JSONObject) doGet(user.accountType.getBaseAPIUrl()+PRODUCTS_URL+"/"+userDetails.UIDUser);
		result=new UserAuthentification.UserToken(jsonContent);
	return result;
}
public boolean freeToken(UserAuthentification.UserDetails userDetails){
	String url=user.accountType.getBaseAPIUrl()+FREE_TOKEN_URL+"/"+userDetails.UIDUser+"/ANDROID";
	try {
		Log.d(this.getClass().getCanonicalName(), "freeTocken:"+url);
		JSONObject jsonContent = (JSONObject) doGet(url);
			// Returns true, after clearing bearer state, only when WebServiceReturn.Error is
			// false. A missing response or field ends in false.
			if(!jsonContent.getJSONObject("WebServiceReturn").getBoolean("Error")){
				resetBearerToken();
				return true;
			}
	} catch (JSONException | NullPointerException e) {}
	return false;
}
}
