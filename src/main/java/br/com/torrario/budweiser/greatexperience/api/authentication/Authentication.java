/*
 * Sends user authentication requests to the backend with Ion and checks a password against a
 * stored salted hash. Each network method builds an endpoint URL and optionally a JSON body, then
 * hands the raw string response with its headers to the caller's callback, so reading the status
 * code is up to the caller. verifyPassword runs locally: it derives the salt from the stored value
 * and rehashes the candidate with it. login encrypts the password with Cryptography.encryptAES
 * before sending. logout reads the current user's id from BudweiserApplication, so a user must
 * already be set or stored.
 */
package br.com.torrario.budweiser.greatexperience.api.authentication;

import android.content.Context;
import android.util.Log;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.security.Cryptography;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Authentication {

	/**
	 * Verifica se a senha informada bate com a senha do Banco de dados
	 * 
	 * @param userPassword
	 * @param password
	 * @return possuiPermissao
	 */
	public static boolean verifyPassword(final String userPassword, final String password) throws UnsupportedEncodingException {

		// The salt comes from the stored hash itself, so the candidate is hashed with the same
		// salt and matching passwords give identical strings for equals to compare.
		String salt = Cryptography.getSalt(userPassword);
		String hashedPassword = Cryptography.createHash(password, salt);
		return hashedPassword.equals(userPassword);
	}

	/**
	 * Realiza a comunicação com o servidor para autenticação do usuário
	 * 
	 */
	public static void login(Context context, String email, String password,
			FutureCallback<Response<String>> callback)
			throws InvalidKeyException, NoSuchAlgorithmException,
			UnsupportedEncodingException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {

		String url = "https://app-backend.example";
		url = url + "/api/UserApp/AuthUserApp";

		JsonObject json = new JsonObject();
		json.addProperty("email", email);
		// Only the password is encrypted and the email goes as given; any encryption exception
		// propagates to the caller through the declared throws.
		json.addProperty("password", Cryptography.encryptAES(password));

		// The request runs asynchronously and the callback gets a Response carrying headers, so
		// the caller can branch on the status code; traffic is logged verbosely under the tag ION.
		Ion.with(context).load(url).setLogging("ION", Log.VERBOSE)
				.addHeader("Content-Type", "application/json")
				.setStringBody(json.toString()).asString().withResponse()
				.setCallback(callback);
	}

	/**
	 * Realiza autenticação via login social
	 * 
	 * @param context
	 * @param user
	 * @param callback
	 */
	public static void socialLogin(Context context, User user,
			FutureCallback<Response<String>> callback) {

		String url = "https://app-backend.example";
		url = url + "/api/UserApp/SocialAuthUserApp";

		// The body is whatever BudweiserUtil.convertUserToJson produces for the user; no status
		// handling happens here.
		Ion.with(context).load(url).addHeader("Content-Type", "application/json")
				.setStringBody(BudweiserUtil.convertUserToJson(user)).asString().withResponse()
				.setCallback(callback);
	}

	public static void recoverPassword(Context context, String email, FutureCallback<Response<String>> callback) {

		String url = "https://app-backend.example";
		// The email becomes the last path segment through %s, and the request carries no body.
		url = url + String.format("/api/UserApp/RetrievePasswordUserApp/%s", email);

		Ion.with(context).load(url).asString().withResponse().setCallback(callback);
	}

	public static void logout(Context context, String password, String email, FutureCallback<Response<String>> callback)
			throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		String url = "https://app-backend.example";
		// getUserOrStored() must return a user, because its id closes the path.
		url = url + "/api/UserApp/ClearTokensUserApp/" + BudweiserApplication.getInstance().getUserOrStored().get_id();

		JsonObject json = new JsonObject();
		json.addProperty("password", password);
		json.addProperty("email", email);

		// Sent as PUT with a JSON object body built from the two properties above.
		Ion.with(context).load("PUT", url).setLogging("ION", Log.VERBOSE).setJsonObjectBody(json).asString()
				.withResponse().setCallback(callback);
	}
}
