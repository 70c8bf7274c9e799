/*
 * Loads a game page into a WebView and drives it with sound from the microphone. A RecordThread
 * reads 16-bit mono PCM at 44100 Hz and counts samples above a volume threshold as pulses, at most
 * one per 200 ms. It turns the time between pulses into a rate, averages the latest five rates and
 * passes the result to the page through javascript:UseJs. The volatile recording flag set by Start
 * and cleared by Stop controls the loop. When the loop ends the thread stops and releases its own
 * recorder, and Stop releases the shared AudioRecord directly only when no other live record
 * thread holds it.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.web.JsBridge;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SeesawGameActivity extends BaseActivity implements HeadSetPlugListenner.EarphoneListener{

	WebView webView;

	/*****************************************
	 * 耳机相关
	 ****************************************/
	final static int SAMPLE_RATE = 44100;
	final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	HeadSetPlugListenner headsetListener;

	int minBufferSize;
	AudioRecord audioRecord;

	private JsBridge jsBridge;

	private volatile boolean	recording	= false;

	private Thread				recordThread;

	private ArrayList<short[]>	samples		= new ArrayList<short[]>();
	// 音量峰值阈值
	public int					threshold	= 11000;
	// 音高峰值阈值
	private final int			peakLevel	= 30000;

	int							pulseCount	= 0;
	int							lastPulseCount	= 0;

	// 采样间隔
	public int					rateX		= 4;

	// 采样间隔
	public int					rateY		= 4;
	DecimalFormat				rateFormat	= new DecimalFormat("#####0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seesaw_game);

		webView = findViewById(R.id.wv_test);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		jsBridge = new JsBridge(this);
		webView.addJavascriptInterface(jsBridge, "html_show_fingure");
		settings.setBuiltInZoomControls(true);
		//enable file access
		settings.setAllowFileAccess(true);
		//进入互动游戏调整成透明的背景
		webView.setBackgroundColor(Color.argb(0,0,0,0));
		// The current account id is appended directly to the game URL.
		webView.loadUrl(ApiUrls.SEESAW_GAME_URL + AppPrefs.getInstance().getAccountId());
		webView.setWebViewClient(new SeesawWebViewClient());
		initEarPhone();

	}

	class SeesawWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url ) {
			// Every link is loaded in this same WebView instead of leaving the app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class RecordThread extends Thread {
		/*****************************************
		 * 降噪算法：默认音量峰值阈值为11000，若已保存阈值则使用保存的值；
		 * 未读取到保存的阈值时，计数不小于10次且采样值超过30000，则阈值设为30000，并保存30000
		 ****************************************/
		private AudioRecord	recorder;
		private int bufferSize;
		private long		lastLevelTime	= 0;
		private long		lastPeakTime	= 0;
		private boolean		thresholdLoaded	= false;

		public RecordThread(AudioRecord recorder, int bufferSize) {
			this.recorder = recorder;
			this.bufferSize = bufferSize;
		}
		@Override
		public void run() {

			try {
				short[] buffer = new short[bufferSize];

				// When the recorder failed to initialize, Stop runs on this thread, so its
				// currentThread check lets it release the AudioRecord field itself.
				if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					Stop();

				} else {

					recorder.startRecording();
					// 读取数据库配置的阈值
					String savedThreshold = AppPrefs.getInstance().getThresholdValue();
					DebugLog.logError("earPhoneDeviceData" + savedThreshold);
					if (savedThreshold != null && savedThreshold.length() > 0) {
						// A non-numeric saved value throws here, and the outer Throwable catch
						// ends the thread.
						threshold = Integer.valueOf(savedThreshold);
						thresholdLoaded = true;
					}

					while (recording) {
						if (lastPulseCount == pulseCount && System.currentTimeMillis() - lastPeakTime > 2 * 1000
								&& lastPeakTime != 0) {
						}
						// 采样实际数据除以采样率
						short[] newSamples = new short[recorder.read(buffer, 0, buffer.length) / rateX];
						for (int i = 0, k = 0; i < newSamples.length && k < buffer.length; i++, k = i * rateX) {
							// 当次采样值满足条件
							if (buffer[k] > threshold) {
								newSamples[i] = buffer[k];
								//间隔200ms才算一次音源
								if (System.currentTimeMillis() - lastLevelTime > 200) {
									pulseCount++;
									lastPulseCount = pulseCount;

									if (!thresholdLoaded) {
										// 如果达到10次且采样值超过峰值阈值，就自动设置阈值为峰值阈值大小
										if (pulseCount >= 10 && buffer[k] > peakLevel) {
											threshold = peakLevel;
											// 存到数据库
											AppPrefs.getInstance().setThresholdValue(peakLevel + "");
										}
									}
									// Recorded on every counted pulse, while the final intervalMs
									// must be taken before lastLevelTime is updated below, so the
									// UI runnable sees the gap since the previous pulse.
									lastPeakTime = System.currentTimeMillis();
									final long intervalMs = System.currentTimeMillis() - lastLevelTime;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											// The rate is this constant divided by the gap in
											// milliseconds, e.g. 500 ms gives 22.619… and formats
											// to 22.6.
											double curRate = 11309.733552923255 / intervalMs;
											// 平均结果
											double average;
											// 本次结果保留一位小数
											double currentRounded = Double.parseDouble(rateFormat.format(curRate));
											// 求取平均结果，最多保留最近5次
											double sum = 0;

											// recentRates is only touched inside these UI-thread
											// runnables and holds at most five values, oldest
											// removed first; rates 20.0, 22.0 and 24.0 average to
											// 22.0.
											if (recentRates.size() < 5) {
												recentRates.add(currentRounded);
											} else {
												recentRates.remove(0);
												recentRates.add(currentRounded);
											}

											for (Double r : recentRates) {
												sum += r;
											}
											average = sum / recentRates.size();
											double averageRounded = Double.parseDouble(rateFormat.format(average));

											battle(averageRounded);

										}
									});
									lastLevelTime = System.currentTimeMillis();
								}
							}
						}
					}

					// Runs once recording turns false; the thread then owns stopping and releasing
					// its recorder.
					try {
						recorder.stop();
						recorder.release();

						recorder = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					recording = false;

				}

			} catch (Throwable t) {
				DebugLog.logError("RecordThread error: " + t);
			}
		}
	}

	public void battle(double speed) {
		// The value is appended in Java's default double form, e.g. javascript:UseJs(22.6).
		webView.loadUrl("javascript:UseJs(" + speed + ")");
	}

	public void Stop() {
		// Clearing the volatile flag makes the sampling loop exit on its next pass; pulseCount
		// returns to 0 for the next session.
		recording = false;

		samples.clear();
		pulseCount = 0;

		// Copied to a local so the alive and current-thread checks look at the same thread object.
		Thread t = recordThread;
		if (t != null && t.isAlive() && t != Thread.currentThread()) {
			// 采样线程退出循环后自行停止并释放录音器
			return;
		}

		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	private List<Double> recentRates = new ArrayList<Double>();

	public void initEarPhone() {
		// The minimum size is in bytes, but RecordThread uses the same number as its count of
		// shorts.
		minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
				minBufferSize);
		// 监听启动
		headsetListener = new HeadSetPlugListenner();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Registered here and unregistered in onDestroy; unplugging the headset shows a toast.
		registerReceiver(headsetListener, intentFilter);
		headsetListener.setListener(this);
		// 默认耳机已经插入，开启一条采样线程
		Start(audioRecord, minBufferSize);
	}

	public void Start(AudioRecord audioRecord, int minBufferSize) {
		recording = true;
		recordThread = new RecordThread(audioRecord, minBufferSize);
		recordThread.start();
	}

	@Override
	public void connectEarphone() {
	}
	@Override
	public void disconnectEarphone() {
		AppUtils.showToastRes(R.string.please_insert_phone);
	}
	@Override
	public void OnColorChanged(int color) {

	}

	@Override
	protected void onDestroy() {
		// Stops sampling before the receiver is removed and the WebView destroyed.
		Stop();
		if (headsetListener!=null) {
			unregisterReceiver(headsetListener);
		}
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * 提供给html调用的方法，一定要加上此注解！！！
	 * 
	 */
	@JavascriptInterface
	public void exitGame() {
		AppUtils.showToastRes(R.string.exit_realy_game);
		finish();
	}

}
