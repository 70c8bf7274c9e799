/*
 * A manual test panel for the app's server API: each button in frg_other sends one fixed request
 * and shows the raw response body in textView1. Two tokens are obtained here and kept in fields:
 * button0 fetches a client-credentials token and button1 a password-grant token, and later buttons
 * splice these tokens into their URLs. Until those two buttons have succeeded, the fields hold "".
 * Device and sport buttons instead read the stored tokens and user id from PreferencesUtil.
 * button13 must run before button14, because it fetches the upload certificate that button14 uses
 * as its token. Blocking calls run on new threads, and results are posted back with runOnUiThread.
 */
package com.android.ks.orange.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.db.PreferencesUtil;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.net.ServerConfig;
import com.android.ks.orange.netUtil.NetConstants;
import com.android.ks.orange.netUtil.NetErrorUtil;
import com.android.ks.orange.utils.DateUtil;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class OtherFragment extends BaseFragment implements View.OnClickListener{
	String res="";
	/**
	 * Output view shared by every request. It is only written from the UI thread, via
	 * runOnUiThread or showText.
	 */
	TextView textView1;
	/**
	 * Password-grant token, written by button1 on a worker thread. Read by buttons 2, 4, 6, 7, 10,
	 * 11 and 12. It is "" until button1 succeeds, and optString also yields "" when the reply has
	 * no access_token.
	 */
	String access_token_pwd="";
	/**
	 * Client-credentials token, written by button0's callback. Read by buttons 3, 5, 8 and 9, and
	 * "" until button0 succeeds.
	 */
	String access_token_client="";
	/**
	 * Account id used as a path segment by buttons 4, 5, 7 and 10.
	 */
	String id="2cc0808554a363830154a419adc80000";
	
	/**
	 * Set by button13 and read by button14 as the upload token. It is null until button13 receives
	 * a non-empty reply.
	 */
	String uploadCertificate;
	ImageView button15;
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself. Attaching it here as well would give the view two parents.
			View v = inflater.inflate(R.layout.frg_other, root, false);
			return v;
	}
	@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// getView() is usable from here on because onCreateView has already returned the
			// inflated layout. Every findViewById below relies on that.
			super.onActivityCreated(savedInstanceState);
			// The first listener is the action bar's click handler and only shows a toast. The
			// null argument leaves the helper's second listener unset.
			ActionBarHelper actionBar=new ActionBarHelper(getView(), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					KSApplication.ShowToast("11111111111");
				}
			}, null );
			actionBar.setTitle("123456");
			super.setTitle(AppUtils.getStringById(R.string.other_activity));
			actionBar.setLeftIcon(R.drawable.ic_launcher);
			// Each id looked up below must exist in frg_other; otherwise findViewById returns null
			// and the call that follows throws.
			textView1=getView().findViewById(R.id.textView1);
			// Every button shares this fragment as its listener, so onClick tells them apart by
			// view id.
			getView().findViewById(R.id.button1).setOnClickListener(this);
			getView().findViewById(R.id.button0).setOnClickListener(this);
			
			getView().findViewById(R.id.button2).setOnClickListener(this);
			getView().findViewById(R.id.button3).setOnClickListener(this);
			getView().findViewById(R.id.button4).setOnClickListener(this);
			getView().findViewById(R.id.button5).setOnClickListener(this);
			getView().findViewById(R.id.button6).setOnClickListener(this);
			getView().findViewById(R.id.button7).setOnClickListener(this);
			getView().findViewById(R.id.button8).setOnClickListener(this);
			getView().findViewById(R.id.button9).setOnClickListener(this);
			getView().findViewById(R.id.button10).setOnClickListener(this);
			getView().findViewById(R.id.button11).setOnClickListener(this);
			getView().findViewById(R.id.button12).setOnClickListener(this);
			
			getView().findViewById(R.id.button13).setOnClickListener(this);
			getView().findViewById(R.id.button14).setOnClickListener(this);
			getView().findViewById(R.id.button16).setOnClickListener(this);
			getView().findViewById(R.id.button17).setOnClickListener(this);
			getView().findViewById(R.id.button18).setOnClickListener(this);
			getView().findViewById(R.id.button19).setOnClickListener(this);
			getView().findViewById(R.id.button20).setOnClickListener(this);
			getView().findViewById(R.id.button21).setOnClickListener(this);
			getView().findViewById(R.id.button22).setOnClickListener(this);
			getView().findViewById(R.id.button23).setOnClickListener(this);
			getView().findViewById(R.id.button24).setOnClickListener(this);
			getView().findViewById(R.id.button25).setOnClickListener(this);
			getView().findViewById(R.id.button26).setOnClickListener(this);
			getView().findViewById(R.id.button27).setOnClickListener(this);
			getView().findViewById(R.id.button28).setOnClickListener(this);
			
			// button15 is only stored and gets no listener, so onClick has no case for it.
			button15=getView().findViewById(R.id.button15);
		}
	
	@Override
	public void onClick(View v) {
		// Each case either starts its own thread or hands the work to an async API. onClick
		// therefore returns at once, and the UI thread never blocks on the network.
		switch (v.getId()) {
		case R.id.button0:
		{
			// Form fields for an OAuth-style client-credentials grant, posted to the login
			// endpoint without user credentials.
			Map<String, String> map=new HashMap<String, String>();
			map.put("client_id",NetConstants.client_id_value);
			map.put("client_secret",NetConstants.client_secret_value);
			map.put("grant_type","client_credentials");
			try {
				// postFormAsync does the network work itself, so no thread is started here.
				// Results arrive through the callback methods below.
				HttpClientManager.postFormAsync(NetConstants.LOGIN, new HttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Call call, Exception e) {
						showText(String.valueOf(e));
					}

					@Override
					public int onResult(final String string, int code) {
						// Only a 2xx code is parsed as a token reply. Any other code is routed to
						// NetErrorUtil with the body, and textView1 is left unchanged.
						if (code >= 200 && code < 300) { 
							try {
								JSONObject json=new JSONObject(string);
								// If the reply lacks access_token, optString returns "" and the
								// field stays empty. If the body is not valid JSON, the
								// JSONException below is printed and nothing is shown.
								access_token_client=json.optString("access_token");
								// The callback may run off the UI thread, so the view update is
								// posted to it. If the fragment is already detached, getActivity()
								// is null here.
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										textView1.setText(string);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							NetErrorUtil.showFailedinMain(code,string);
						}
						// The HTTP code is returned unchanged to HttpClientManager.
						return code;
					}

					@Override
					public void onFailure(Request request, Exception e) {
						showText(String.valueOf(e));
					}

					@Override
					public void onFailureWithCode(Request request, Exception e, int httpcode) {
						showText(httpcode+" "+String.valueOf(e));
					}
				}, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		
		case R.id.button1:
		{
			// postForm blocks until the reply arrives. Android rejects network I/O on the main
			// thread, so the call runs on a new thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> map=new HashMap<String, String>();
					map.put("client_id",NetConstants.client_id_value);
					map.put("client_secret",NetConstants.client_secret_value);
					// Password grant: the same client fields as button0 plus a fixed username and
					// password.
					map.put("grant_type","password");
					map.put("username","aaaaaaaaaaa2");
					map.put("password","aaaaaa");
					
					try {
						// This local res shadows the field of the same name, and only the local is
						// captured by the Runnable below.
						final String res=HttpClientManager.postForm(NetConstants.LOGIN, map);
						JSONObject json=new JSONObject(res);
						// The token is written on the worker thread, while other buttons read the
						// field from their own threads.
						access_token_pwd=json.optString("access_token");
						// If the fragment has been detached, getActivity() returns null. The
						// resulting NullPointerException is caught below and only printed.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		
		case R.id.button2:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> map=new HashMap<String, String>();
					try {
						JSONObject json=new JSONObject();
						// The value is sent as the JSON string "55", not as a number.
						json.put("data", "55");
						// The token is concatenated directly after SAVE_WEIGHTDATA, so that
						// constant must end exactly where the token value begins. The same holds
						// for every other constant followed directly by a token below.
						final String res=HttpClientManager.postJsonRaw(NetConstants.SAVE_WEIGHTDATA+access_token_pwd, json);
						// An empty or null reply leaves textView1 unchanged. TextUtils.isEmpty
						// treats both the same.
						if (!TextUtils.isEmpty(res)) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									textView1.setText(res);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button3:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Map<String, String> map=new HashMap<String, String>();
						// Sent as a query parameter by getBodyWithParams, not in a request body.
						map.put("apkName", "orange");

						// This is the only GET here that uses the client token together with a
						// parameter map.
						final String res= HttpClientManager.getBodyWithParams(NetConstants.CHECK_UPDATE+access_token_client, map);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button4:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("oldPassword", "aaaaaa");
						json.put("newPassword", "111111");
						// PATCH to the password endpoint for account id, carrying both the old and
						// new password. It uses the password token, so button1 must have run
						// first.
						final String res=HttpClientManager.patchJsonIfOk(NetConstants.CHANGE_PASSWORD+id+"?access_token="+access_token_pwd, json);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button5:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("newPassword", "111111");
						// PUT to the same endpoint with only newPassword, authorised by the client
						// token instead of the user token.
						final String res=HttpClientManager.putJson(NetConstants.CHANGE_PASSWORD+id+"?access_token="+access_token_client, json);
						if (!TextUtils.isEmpty(res)) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									textView1.setText(res);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button6:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Reads the profile of the user the password token belongs to.
						final String res=HttpClientManager.getBodyStatic(NetConstants.GET_USER_INFO+"?access_token="+access_token_pwd);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button7:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						// Same lookup, but by explicit account id in the path.
						final String res=HttpClientManager.getBodyStatic(NetConstants.GET_USER_INFO_BYID+id+"?access_token="+access_token_pwd);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button8:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The constant ends in an open query parameter. "62" fills it, and
						// access_token follows as a second parameter after '&'.
						final String res=HttpClientManager.getBodyStatic(NetConstants.GET_USER_INFO_BYSIGN+"62&access_token="+access_token_client);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button9:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Same pattern as button8, with a phone number as the query value.
						final String res=HttpClientManager.getBodyStatic(NetConstants.GET_USER_INFO_BYSIPHONE+"13800000000&access_token="+access_token_client);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button10:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						// Puts the four-character string "null", not JSON null, so the server
						// receives "qq":"null".
						json.put("qq", "null");
						final String res=HttpClientManager.patchJsonIfOk(NetConstants.GET_USER_INFO_BYID+id+"?access_token="+access_token_pwd, json);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button11:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("nickName", "4c312c90e05011e5b44054a97c4b8b12");
						// Plain GET to CHANGE_USER_INFO with the password token appended.
						final String res=HttpClientManager.getBodyStatic(NetConstants.CHANGE_USER_INFO+access_token_pwd);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button12:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("source", "android");
						// The openid is a fixed path segment after CHANGE_USER_OPENID. The body
						// sets only source.
						final String res=HttpClientManager.patchJsonIfOk(NetConstants.CHANGE_USER_OPENID+"/4c312c90e05011e5b44054a97c4b8b12?access_token="+access_token_pwd, json);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button13:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The bucket name is appended straight after the constant, so
						// GET_QINIU_UPLOAD must already end with '?' or '&'.
						final String res=HttpClientManager.getBodyStatic(NetConstants.GET_QINIU_UPLOAD+"bucket=kitsmart-account");
						// The certificate is stored only for a non-empty reply. A reply without
						// the field stores "".
						if (!TextUtils.isEmpty(res)) {
							JSONObject json=new JSONObject(res);
							uploadCertificate=json.optString("uploadCertificate");
						}
						// The raw reply is displayed even when it is empty.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		case R.id.button14:
		{
			// Runs on the UI thread: UploadManager.put is asynchronous and reports back through
			// the completion handler.
			UploadManager uploadManager=new UploadManager(KSApplication.uploadConfig);
			Drawable drawable=getResources().getDrawable(R.drawable.ic_logo);
			// Renders the ic_logo drawable to a bitmap and encodes it as PNG bytes for the upload
			// body.
			byte[] result=AppUtils.bitmapToPngBytes(AppUtils.drawableToBitmap(drawable));
			
			String key="hello102";

			// token obtained by button13
			String token=uploadCertificate;
			// Uses the fixed object key and whatever token button13 left. If button13 has not
			// succeeded, the token is null or "".
			uploadManager.put(result, key, token,
			        new UpCompletionHandler() {
			            @Override
			            public void complete(String key, ResponseInfo info, JSONObject res) {
			                // A null response object marks a failed upload, so the URL is only
			                // built on success.
			                if (res != null) {
								// Joins the resource host with the key returned by the server, for
								// example "hello102".
								String url=ServerConfig.host("http://resource.app.example/")+res.optString("key");
			                }
			            }
			        }, null);
		}
			break;
		case R.id.button16:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("uuid", "12223456");
						json.put("type", "1");
						json.put("name", "设备名称：动感单车");
						json.put("nickName", "设备的昵称：hellokitty");
						json.put("mac", "12:12:34:45:56:35");
						// Unlike the buttons above, the device buttons take tokens from
						// PreferencesUtil, so they do not depend on button0 or button1 in this
						// fragment.
						final String res=HttpClientManager.postJsonRaw(NetConstants.REGISTER_DEVICE+PreferencesUtil.getInstance().getAccessClient(), json);
						if (!TextUtils.isEmpty(res)) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									textView1.setText(res);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button17:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// GET of the device record whose id is fixed in the path.
						final String res=HttpClientManager.getBodyStatic(NetConstants.UPDATE_DEVICE_INFO+"575fa5180cf2780c33e0265a?access_token="+PreferencesUtil.getInstance().getAccessClient());
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button18:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Map<String, String> map=new HashMap<String, String>();
						map.put("uuid", "132456");
						// Looks the device up by its uuid, passed as a query parameter.
						final String res=HttpClientManager.getBodyWithParams(NetConstants.GET_DEVICE_BY_UUID+PreferencesUtil.getInstance().getAccessClient(), map);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button19:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Map<String, String> map=new HashMap<String, String>();
						map.put("mac", "12:12:34:45:56:31");
						// Same lookup as button18, keyed by MAC address.
						final String res=HttpClientManager.getBodyWithParams(NetConstants.GET_DEVICE_BY_MAC+PreferencesUtil.getInstance().getAccessClient(), map);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button20:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("name", "动感单车1111");
						// PATCH that renames the fixed device id. The body holds only the new
						// name.
						final String res=HttpClientManager.patchJsonIfOk(NetConstants.UPDATE_DEVICE_INFO+"575fa0ce0cf2780c33e02648?access_token="+PreferencesUtil.getInstance().getAccessClient(), json);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button21:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Lists the stored user's devices. The constant is followed by the
						// password token, then accountId as a second query parameter.
						String res=HttpClientManager.getBodyStatic(NetConstants.GET_ALL_DEVICE+PreferencesUtil.getInstance().getAccessPwd()+"&accountId="+PreferencesUtil.getInstance().getUserID());
						final String temp = res;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(temp);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button22:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						// Lists the users of a fixed device id, using the client token.
						String result=HttpClientManager.getBodyStatic(NetConstants.GET_DEVICE_ALLUSER+PreferencesUtil.getInstance().getAccessClient()+"&deviceId=12345678910");
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button24:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("deviceId", "575fa0ce0cf2780c33e02648");
						// Binds the fixed device to the stored user id, using the password token.
						json.put("accountId", PreferencesUtil.getInstance().getUserID());
						String result=HttpClientManager.postJsonRaw(NetConstants.ADD_DEVICE+PreferencesUtil.getInstance().getAccessPwd(), json);
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button25:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// DELETE on the same fixed device id, undoing button24's binding.
						String result=HttpClientManager.delete(NetConstants.DELETE_DEVICE+"575fa0ce0cf2780c33e02648?access_token="+PreferencesUtil.getInstance().getAccessPwd());
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button26:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("modelId", "00");
						json.put("sumMileage", "15.0");
						json.put("sumCalorie", "32");
						json.put("sumDuration", "500");
						// startTime and endTime come from two separate getMogoTime calls, so they
						// can differ by the time between the calls.
						json.put("startTime", DateUtil.getMogoTime());
						json.put("endTime", DateUtil.getMogoTime());
						// The path segment after send_end_data identifies the target record. The
						// totals are sent as strings.
						String result=HttpClientManager.postJsonRaw(NetConstants.send_end_data+"6ec892d7e9f44ba275b87f088427a531?access_token="+PreferencesUtil.getInstance().getAccessPwd(), json);
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button27:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Three speed samples of the form {data, time} are collected into one
						// array, posted in a single request.
						JSONArray arr=new JSONArray();
						JSONObject json=new JSONObject();
						json.put("data", "16.3");
						json.put("time", DateUtil.getMogoTime());
						arr.put(json);
						JSONObject json1=new JSONObject();
						json1.put("data", "160.3");
						json1.put("time", DateUtil.getMogoTime());
						arr.put(json1);
						JSONObject json2=new JSONObject();
						json2.put("data", "16.3");
						json2.put("time", DateUtil.getMogoTime());
						arr.put(json2);
						// The sensor type and record id form the path. postJsonArrayStatic sends
						// the array itself as the body.
						String result=HttpClientManager.postJsonArrayStatic(NetConstants.send_list_data+"sensor_speed/6ec892d7e9f44ba275b87f088427a531?access_token="+PreferencesUtil.getInstance().getAccessPwd(), arr);
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		case R.id.button28:
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=new JSONObject();
						json.put("deviceId", "575fa0ce0cf2780c33e02648");
						// Motion-token request for the fixed device, with the stored user id and
						// the current time.
						json.put("type", "4");
						json.put("userId", PreferencesUtil.getInstance().getUserID());
						json.put("time", DateUtil.getMogoTime());
						String result=HttpClientManager.postJsonRaw(NetConstants.get_Motion_Token+PreferencesUtil.getInstance().getAccessPwd(), json);
						final String res = result;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView1.setText(res);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}).start();
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Lets callbacks that may run off the UI thread update textView1. text is final so the
	 * Runnable can capture it.
	 */
	private void showText(final String text){
		// If the fragment is detached, getActivity() returns null and this call throws in the
		// caller's thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				textView1.setText(text);
			}
		});
	}
	/**
	 * Sends a DELETE for account/info/{value} on a new thread, authorised by the stored client
	 * token. The reply is discarded, and failures are only printed.
	 */
	private void deleteBindOpenid1(final String value){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The body built here is not passed to delete, which receives only the URL.
					JSONObject json=new JSONObject();
					json.put("AccountOpenid", value);
					HttpClientManager.delete(NetConstants.SERVER+"account/info/"+value+"?access_token="+PreferencesUtil.getInstance().getAccessClient());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
