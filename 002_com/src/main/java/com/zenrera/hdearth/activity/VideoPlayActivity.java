/*
 * Plays one online video in an ExoPlayer view. The video is either a single video whose URL and
 * labels come in the launching intent, or an episode of a group whose list is fetched over HTTP
 * and can be switched from a bottom dialog. Position, window index and play-when-ready are kept
 * per video id in the activity's private preferences. Lifecycle callbacks and episode switches
 * copy them from the player into fields and save them, initializePlayer seeks back to them, and
 * reaching the end clears them. The player is built in onStart or after the group list arrives,
 * and released in onStop. A fullscreen toggle moves the player view between its layout slot and a
 * full-window container, and a set of methods preloads and shows a full-screen video ad, resuming
 * playback when it ends.
 */
package com.zenrera.hdearth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.GroupVideoAdapter;
import com.zenrera.hdearth.adconfig.AdEventReporter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.VideoData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayActivity extends BaseActivity {
    private static final String TAG = "VideoPlayActivity";
    /**
     * Labels, URL and id of the video now loaded. In group mode they are overwritten by
     * loadGroupVideo each time an episode is chosen, and videoId also selects which saved-position
     * keys are read and written.
     */
    private String videoName = "";
    private String videoPath = "";
    private String section = "";
    private String videoId = "";
    private String groupId = "";
    private String groupName="";
    private int groupSize = 0;
    private PlayerView playerView;
    private ExoPlayer player;
    private ImageView iv_back;
    private TextView txt_section;
    private TextView txt_name;
    private TextView txt_group_desc;
    private TextView timeText;
    private Handler handler;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ProgressBar loadingProgress;
    private FrameLayout fullscreenContainer;
    private ImageButton fullscreenButton;
    /**
     * isFullscreen, originalParent, originalIndex and params together let exitFullscreen put the
     * player view back exactly where enterFullscreen took it from.
     */
    private boolean isFullscreen = false;
    private View originalParent;
    /**
     * The player view's own LayoutParams object, given a 16:9 height by setLayoutParams and reused
     * when the view is reinserted after fullscreen.
     */
    private ViewGroup.LayoutParams params;
    private ImageButton volumeButton;
    private LinearLayout ll_bottom;
    private int originalIndex;
    private SharedPreferencesManager spm;
    private LinearLayout ll_group_videos;
    private Button bt_select_list;
    /**
     * Episodes of the group in response order; the picker dialog's adapter and the episode count
     * in both headers read it.
     */
    private List<VideoData> listGroupVideo;
    /**
     * Resume state for the current video: copied from the player before it is released or
     * switched, written under the videoId keys, and applied by initializePlayer's seek; defaults
     * are 0, 0 and true.
     */
    private long playbackPosition = 0;
    private int currentWindow = 0;
    private boolean playWhenReady = true;
    /**
     * Holds at most one loaded ad; preloadAd starts no request while this is set or isLoading is
     * true, and onAdShow empties it so the next one can be fetched.
     */
    private TTFullScreenVideoAd mPreloadedAd;
    private boolean isLoading = false;
    private boolean isPlayVideo = false;
    private TextView txt_report;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        GlobalConstants.isInternalActivity=true;
        spm = new SharedPreferencesManager(VideoPlayActivity.this);
        ll_group_videos=findViewById(R.id.ll_group_videos);
        bt_select_list=findViewById(R.id.bt_select_list);
        // 获取传递的视频数据
        Intent intent = getIntent();
        // A non-empty groupId selects group mode: the URL is not known yet, so onStart skips
        // building the player and GetExploreGroupInfo later supplies the first episode.
        groupId = intent.getStringExtra("groupId");
        if(groupId!=null  && !(groupId.isEmpty()) ) {
            ll_group_videos.setVisibility(View.VISIBLE);
            groupName = intent.getStringExtra("groupName");
            GetExploreGroupInfo();
        } else {
            section = intent.getStringExtra("section");
            videoName = intent.getStringExtra("videoName");
            videoPath = intent.getStringExtra("videoUrl");
            videoId = intent.getStringExtra("videoId");
            ll_group_videos.setVisibility(View.GONE);
        }
        // In group mode videoId has not been set from an episode yet, so this read is repeated in
        // loadGroupVideo once an episode's id is known.
        loadPlaybackPosition();
        // 初始化一些工具
        handler = new Handler();
        // The handler is created on the main thread, so the time-update Runnable runs there and
        // can set timeText directly; formatBuilder is the buffer formatter writes into.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // 初始化 ProgressBar
        loadingProgress = findViewById(R.id.loading_progress);

        // 初始化全屏容器
        fullscreenContainer = findViewById(R.id.fullscreen_container);

        // 返回按钮点击事件初始化
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); // 关闭 Activity
            }
        });

        txt_section = findViewById(R.id.txt_section);
        // Group mode has no section yet and hides the label; loadGroupVideo shows it again with
        // the group name.
        if(section != null  && !(section.isEmpty()) ) {
            txt_section.setText("@"+ section);
        }else{
            txt_section.setVisibility(View.GONE);
        }

        // 名称
        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(videoName);

        // 专集描述
        txt_group_desc = findViewById(R.id.txt_group_desc);

        ll_bottom = findViewById(R.id.ll_bottom);
        playerView = findViewById(R.id.playerView);
        timeText = findViewById(R.id.time_text);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // 设置固定高度，宽度为屏幕的100%
        setLayoutParams();
        // setLayoutParams only changes the view's existing params object; setting it again makes
        // the view lay out with the new height.
        playerView.setLayoutParams(params);
        // 处理系统边距
        handleSystemInsets();
        // 显示插屏广告
        ShowAdManager.showInterstitialAD(spm, VideoPlayActivity.this, VideoPlayActivity.this, "VideoPlay", new VariableWrapper<>(GlobalConstants.isVideoPlayShowAD), "isVideoPlayShowAD");
        // 报错
        txt_report=findViewById(R.id.txt_report);
        txt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 报错
                Intent it = new Intent(VideoPlayActivity.this, VideoReportActivity.class);
                // videoId is read at click time, so in group mode the report is for the episode
                // now loaded.
                it.putExtra("videoId", videoId);
                startActivity(it);
            }
        });
    }

    /**
     * Fetches the group's episodes, builds listGroupVideo from the data array, then loads the
     * episode at the last saved selection index.
     */
    private void GetExploreGroupInfo() {
        Map<String, Object> requestData = new HashMap<>();
        // A non-numeric groupId makes parseInt throw NumberFormatException here, inside onCreate,
        // before any request is made.
        requestData.put("id", Integer.parseInt(groupId));
        ApiManager.makeApiCall(null, "/vrInfo/getExploreGroupInfo", "GET", requestData, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A fresh list is created per response, so entries from an earlier call are
                    // not kept.
                    listGroupVideo = new ArrayList<>();
                    // 解析 JSON 响应
                    JSONObject jsonResponse = new JSONObject(response);
                    // 解析 data 数组
                    JSONArray dataArray = jsonResponse.getJSONArray("data");
                    // 遍历 data 数组中的每个 JSON 对象
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);

                        // 构建 VideoData 对象
                        VideoData videoData = new VideoData();
                        // getString throws on a missing key; the catch below then logs it and no
                        // episode is loaded, leaving the list with only the entries parsed so far.
                        videoData.setVideoId(dataObject.getString("id"));
                        videoData.setGroupTitle(dataObject.getString("groupTitle"));
                        videoData.setGroupImg(dataObject.getString("groupImg"));
                        videoData.setDescription(dataObject.getString("description"));
                        videoData.setRecommendCategory(dataObject.getString("recommendCategory"));
                        videoData.setRecommendImg(dataObject.getString("recommendImg"));
                        videoData.setRecommengTitle(dataObject.getString("recommengTitle"));
                        videoData.setUrl(dataObject.getString("url"));
                        videoData.setSecond(dataObject.getString("second"));
                        videoData.setCreator(dataObject.getString("creator"));
                        listGroupVideo.add(videoData);
                    }
                    // The saved index is not range-checked: an index at or beyond the list size,
                    // or an empty data array, throws and is absorbed by the catch, so nothing
                    // plays.
                    loadGroupVideo(listGroupVideo.get(getSelectedPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Makes videoData the current episode: updates fields and labels, enables the episode picker,
     * reads that episode's saved resume state, and builds the player if the activity is already
     * started. A caller that holds a live player releases it first, as the dialog's item handler
     * does, because initializePlayer replaces the player reference.
     */
    private void loadGroupVideo( VideoData videoData) {
        section=groupName;
        videoName = videoData.getDescription();
        videoPath = videoData.getUrl();
        videoId = videoData.getVideoId();
        txt_section.setText("@"+ section);
        txt_section.setVisibility(View.VISIBLE);
        txt_name.setText(videoName);
        // Header shows the group name and the episode total; a five-item list, for example, gives
        // "name | 全5集".
        txt_group_desc.setText(section + " | " + "全"+listGroupVideo.size()+"集");
        bt_select_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoListDialog();
            }
        });
        loadPlaybackPosition();
        // Before onStart the player is left for onStart to build, since videoPath is now set; once
        // started, onStart will not run again, so it is built here.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            initializePlayer(); // 重新初始化播放器
        }
    }

    // 初始化播放器
    private void initializePlayer() {
        // 创建自定义的LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        50000, // 最小缓冲时长
                        50000, // 最大缓冲时长
                        1250,  // 播放前缓冲时长
                        2500   // 重新缓冲时长
                )
                .build();

        // Minimum and maximum buffer are both 50 s, so the player keeps about 50 s loaded ahead;
        // 1.25 s must be buffered to start and 2.5 s after a stall. A new player is made on each
        // call.
        player = new ExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build();


        playerView.setPlayer(player);

        // 创建 MediaItem
        MediaItem mediaItem = MediaItem.fromUri(videoPath);
        // The media item and the seek below are set before prepare, so loading begins at the saved
        // window and position; the defaults 0 and 0 start from the beginning.
        player.setMediaItem(mediaItem);

        // 恢复播放状态
        player.seekTo(currentWindow, playbackPosition);
        player.setPlayWhenReady(playWhenReady);

        player.prepare();

        // 添加播放状态监听器
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);

            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Clears only the saved keys. A later onPause or onStop clears them again
                // instead of writing the end position back.
                if (state == Player.STATE_ENDED) {
                    // 播放完成后清除播放位置
                    clearPlaybackPosition();
                }
            }

            // The one-second time updates run only while the player is actually playing, so
            // pausing, buffering or ending stops the Runnable.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // 播放状态改变时更新时间显示
                if (isPlaying) {
                    startUpdatingTime();
                } else {
                    stopUpdatingTime();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
            }

        });

        // 添加加载监听器
        player.addAnalyticsListener(new AnalyticsListener() {
            // The spinner shows when any media load starts and hides when one completes, and the
            // state callback below also toggles it for buffering and ready; runOnUiThread keeps
            // these view changes on the main thread.
            @Override
            public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                runOnUiThread(() -> {
                    loadingProgress.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                runOnUiThread(() -> {
                    loadingProgress.setVisibility(View.GONE);
                });
            }

            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
                runOnUiThread(() -> {
                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        // 视频已缓冲并可以播放
                        loadingProgress.setVisibility(View.GONE);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // 正在缓冲
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

        });

        // 设置全屏按钮点击事件
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen);
        // These buttons sit inside the player view's control layout; they are looked up and given
        // listeners again on every rebuild of the player.
        fullscreenButton.setOnClickListener(v -> toggleFullscreen());

        // 音量按钮
        volumeButton = playerView.findViewById(R.id.exo_volume);
        // Changes the device music-stream volume, not the player's own: a non-zero volume goes to
        // 0, and zero goes to half the stream maximum, so a maximum of 15 gives 7.
        volumeButton.setOnClickListener(v -> {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // 静音
                    volumeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_mute)); // 更新为静音图标
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0); // 设置为50%音量
                    volumeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_sound)); // 更新为声音图标
                }
            }
        });
    }

    /**
     * Height is the screen width divided by 16/9 and truncated; a width of 1080 px gives 607 px.
     */
    private void setLayoutParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // 16:9 比例
        int height = (int) (screenWidth / 1.7777778F);
        params = playerView.getLayoutParams();
        params.height = height;
    }


    private void toggleFullscreen() {
        if (isFullscreen) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    /**
     * Detaches playerView from its layout slot, remembering parent and index, and shows it in the
     * full-window container with system bars hidden and landscape forced.
     */
    private void enterFullscreen() {
        originalParent = (View) playerView.getParent();
        // 获取 playerView 在父容器中的索引
        originalIndex = ((ViewGroup) originalParent).indexOfChild(playerView);
        ((ViewGroup) playerView.getParent()).removeView(playerView); // 从当前父容器中移除
        fullscreenContainer.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setVisibility(View.VISIBLE);

        int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // 隐藏 ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // 强制设置屏幕方向为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Runs while isFullscreen is still false, so the icon is picked from the state before the
        // toggle: entering shows exo_off_screen.
        updateFullscreenButton();
        isFullscreen = true;
    }

    /**
     * Needs originalParent and originalIndex from an earlier enterFullscreen; reinserting at that
     * index with the saved params restores the previous layout.
     */
    private void exitFullscreen() {
        fullscreenContainer.removeView(playerView);
        // 将 playerView 添加回原来的父容器，并指定索引
        ((ViewGroup) originalParent).addView(playerView, originalIndex, params);
        fullscreenContainer.setVisibility(View.GONE);

        // Clearing the flags brings back the system bars hidden on entry.
        getWindow().getDecorView().setSystemUiVisibility(0);

        // 恢复显示 ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        // 恢复屏幕方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        updateFullscreenButton();
        isFullscreen = false;
    }

    /**
     * Looks the button up from the activity each time; it is found whether playerView sits in its
     * slot or in the fullscreen container.
     */
    private void updateFullscreenButton() {
        ImageButton fullscreenButton = findViewById(R.id.exo_fullscreen);
        if (isFullscreen) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_screen));
        } else {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_off_screen));
        }
    }
    // 启动定时更新时间的任务
    private void startUpdatingTime() {
        // Runs once at once; the Runnable then reposts itself every second until removeCallbacks
        // in stopUpdatingTime.
        handler.post(updateTimeRunnable);
    }

    // 停止定时更新时间的任务
    private void stopUpdatingTime() {
        handler.removeCallbacks(updateTimeRunnable);
    }

    // 更新时间显示的 Runnable
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeText();
            handler.postDelayed(this, 1000); // 每隔一秒更新一次
        }
    };

    // 更新时间文本
    private void updateTimeText() {
        // Does nothing once the player has been released and set to null.
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();

            String currentTime = stringForTime(currentPosition);
            String totalTime = stringForTime(duration);
            String timeString = currentTime + "/" + totalTime;
            timeText.setText(timeString); // 更新时间显示
        }
    }

    // 格式化时间为字符串
    private String stringForTime(long timeMs) {
        // Adding 500 before dividing rounds to the nearest second: 3,725,400 ms becomes 3725 s,
        // giving 1 h, 2 min, 5 s and "1:02:05", while 59,600 ms becomes 60 s and "01:00". The
        // hours part is dropped under one hour.
        long totalSeconds = (timeMs + 500) / 1000; // 四舍五入到最近的秒
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so without this reset each result would also
        // contain every earlier one.
        formatBuilder.setLength(0); // 清空 StringBuilder
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    // 释放播放器
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Stopped even when player was already null, so no update keeps running after release.
        stopUpdatingTime(); // 停止时间更新任务
    }

    // 处理系统边距
    private void handleSystemInsets() {
        // Only ll_bottom is padded, by the bottom system-bar inset, so it sits above the
        // navigation bar; returning insets unchanged lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 设置底部边距
            ll_bottom.setPadding(0, 0, 0, systemBarsInsets.bottom);
            return insets;
        });
    }

    /**
     * Keys end with videoId, so each video keeps its own resume state in this activity's private
     * preferences file. A video that has ended has its entry removed instead, so it starts from
     * zero next time.
     */
    private void savePlaybackPosition() {
        if (player != null && player.getPlaybackState() == Player.STATE_ENDED) {
            clearPlaybackPosition();
            return;
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("playbackPosition_" + videoId, playbackPosition);
        editor.putInt("currentWindow_" + videoId, currentWindow);
        editor.putBoolean("playWhenReady_" + videoId, playWhenReady);
        editor.apply();
    }

    /**
     * Missing keys give position 0, window 0 and autoplay on.
     */
    private void loadPlaybackPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        playbackPosition = preferences.getLong("playbackPosition_" + videoId, 0);
        currentWindow = preferences.getInt("currentWindow_" + videoId, 0);
        playWhenReady = preferences.getBoolean("playWhenReady_" + videoId, true);
    }

    private void clearPlaybackPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("playbackPosition_" + videoId);
        editor.remove("currentWindow_" + videoId);
        editor.remove("playWhenReady_" + videoId);
        editor.apply();
    }

    // 生命周期回调
    @Override
    public void onStart() {
        super.onStart();

        // In group mode videoPath stays empty until the episode list arrives, and then
        // loadGroupVideo builds the player instead.
        if (videoPath != null && !videoPath.isEmpty()) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onStart has built the player this is skipped; it only builds one when none exists.
        if (player == null && videoPath != null && !videoPath.isEmpty()) {
            initializePlayer();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, so the resume point is stored before the activity leaves the
        // foreground.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            currentWindow = player.getCurrentWindowIndex();
            savePlaybackPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here means a later onStart builds a new player; the fields just filled carry
        // the position into its seek.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            currentWindow = player.getCurrentWindowIndex();
            savePlaybackPosition();
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onStop has released the player this block is skipped; it runs only if a player
        // still exists.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            currentWindow = player.getCurrentWindowIndex();
            savePlaybackPosition();
            releasePlayer();
        }
    }

    /**
     * Builds a bottom sheet listing the group's episodes in a one-column grid; picking one saves
     * the current episode's state, switches to it and closes the sheet.
     */
    private void showVideoListDialog() {
        // 创建 AlertDialog
        // 使用自定义样式
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        // 加载自定义布局
        View view = getLayoutInflater().inflate(R.layout.dialog_videolist, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(section + " | " + "全"+listGroupVideo.size()+"集");
        ImageButton btn_close = view.findViewById(R.id.btn_close);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_grouplist);
        GroupVideoAdapter adapter = new GroupVideoAdapter(this, listGroupVideo,groupId);

        // 设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        builder.setView(view);


        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // 获取窗口的 DecorView
            View decorView = window.getDecorView();
            // 设置相对于屏幕的边距为0，使对话框紧贴边缘
            decorView.setPadding(0, 0, 0, 0);

            // 设置窗口位置（底部）
            window.setGravity(Gravity.BOTTOM);

            // 调整窗口大小，高度为屏幕高度的一半
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Half the display height; a 2400 px display gives a 1200 px sheet, pinned to the
            // bottom at full width.
            params.height = displayMetrics.heightPixels / 2;
            window.setAttributes(params);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 设置点击事件
        adapter.setOnItemClickListener(new GroupVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoData groupVideo) {
                // The current episode's position is saved under its own videoId before
                // loadGroupVideo replaces videoId; in the other order it would be stored under the
                // new episode. Releasing first also lets loadGroupVideo build a fresh player.
                if (player != null) {
                    // 释放当前播放器
                    playbackPosition = player.getCurrentPosition();
                    playWhenReady = player.getPlayWhenReady();
                    currentWindow = player.getCurrentWindowIndex();
                    savePlaybackPosition();
                    releasePlayer();
                }
                loadGroupVideo(groupVideo);
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 显示对话框
        dialog.show();
    }

    /**
     * Reads the index stored for this group in the app_prefs file, defaulting to 0, the first
     * episode.
     */
    private int getSelectedPosition() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        int lastPosition = prefs.getInt("selected_position_" + groupId, 0);

        return lastPosition;
    }


    // 显示广告对话框
    private void showAdDialog() {
        // 加载广告
        preloadAd(0);

        // 定义一个布尔变量用于跟踪倒计时状态
        final boolean[] isShowAd = {false};

        // 使用自定义样式
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentAlertDialog);
        // 自定义弹窗布局
        View view = getLayoutInflater().inflate(R.layout.dialog_videopaly, null);
        // This non-cancellable prompt starts an ad preload, enables its watch button only after a
        // five-second countdown, then plays the ad or waits for it to load; the other buttons open
        // the membership screen or close the activity.
        builder.setView(view);
        // 创建对话框
        final AlertDialog dialog = builder.create();

        // 禁用返回键关闭
        dialog.setCancelable(false);

        // 初始化控件
        TextView title = view.findViewById(R.id.title);
        title.setText("看广告免费观看该视频");
        TextView content = view.findViewById(R.id.content);
        content.setText("看完广告即可免费观看本科普视频");
        LinearLayout agreeButton = view.findViewById(R.id.agreeButton);
        TextView txt_dialog_bt = view.findViewById(R.id.txt_dialog_bt);

        // 设置倒计时
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated by integer division.
                txt_dialog_bt.setText("免费观看" + " (" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                txt_dialog_bt.setText("免费观看");
                // isShowAd is a one-element array so this timer and the click lambda, which can
                // only capture effectively final variables, can share and change the flag.
                isShowAd[0] = true; // 倒计时结束后允许观看广告
            }
        }.start();
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setText("开通会员");

        ImageView iv_dialog_exit = view.findViewById(R.id.iv_dialog_exit);
        iv_dialog_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        // 确定按钮
        agreeButton.setOnClickListener(v -> {
            // 发送广告
            if (isShowAd[0]) {
                // Reached only after the countdown set the flag; earlier clicks leave the dialog
                // open.
                if (isAdReady()) {
                    showAdIfReady(VideoPlayActivity.this);
                } else {
                    // preloadAd(1) shows the ad as soon as it loads; if a load is already under
                    // way it only logs, and that load, started with type 0, does not show the ad
                    // on arrival.
                    preloadAd(1);
                }
                dialog.dismiss(); // 关闭对话框
            }
        });

        // 取消按钮
        cancelButton.setOnClickListener(v -> {
            Intent intent = new Intent(VideoPlayActivity.this, Membership2Activity.class);
            intent.putExtra("activity_id", "VideoPlayActivity");
            startActivity(intent);
        });

        // 显示对话框
        dialog.show();

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 设置对话框宽度为屏幕宽度的85%
        Window window = dialog.getWindow();
        if (window != null) {
            // 85% of the screen width; 1080 px gives 918 px, with the height following the
            // content.
            window.setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * type 1 shows the ad right after it loads, and type 0 only caches it. When
     * GlobalConstants.EXAMINE_STATUS is true or the user info reports VIP, nothing is requested.
     */
    public void preloadAd(int type) {
        if (!GlobalConstants.EXAMINE_STATUS && !spm.getUserInfo().isVip()) {
            // At most one request in flight or one cached ad at a time.
            if (!isLoading && mPreloadedAd == null) {
                isLoading = true;

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_AD_CODE_ID")
                        .setAdCount(1)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build();
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(VideoPlayActivity.this);

                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        AdEventReporter.reportAdLoadFail();
                        // Resetting isLoading on error lets a later call retry.
                        isLoading = false;
                        Log.i(TAG, "Preload failed: " + code + ", " + message);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // 广告加载成功，可以在ad不为null时调用ad.showFullScreenVideoAd展示广告
                        AdEventReporter.reportAdLoadSuccess();
                        isLoading = false;
                        // A null result leaves mPreloadedAd empty, so the next call requests
                        // again.
                        if (ad == null) {
                            Log.i(TAG, "No ads returned");
                            return;
                        }
                        mPreloadedAd = ad;
                        Log.i(TAG, "Interstitial ad preloaded successfully");

                        // 若点击确认按钮后广告还未缓存完成
                        if(type == 1) {
                            // type is the value passed to the call that started this load.
                            showAdIfReady(VideoPlayActivity.this);
                        }
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    }
                });
            } else {
                Log.i(TAG, "Ad is already loading or loaded");
            }
        }
    }

    /**
     * Without a cached ad it starts a load that will show the ad on arrival, and returns.
     */
    public void showAdIfReady(Activity activity) {
        if (!GlobalConstants.EXAMINE_STATUS && !spm.getUserInfo().isVip()) {
            if (mPreloadedAd == null) {
                Log.i(TAG, "No preloaded ad available");
                preloadAd(1);
                return;
            }
            Log.i(TAG, "Ad render success");
            mPreloadedAd.showFullScreenVideoAd(activity);

            mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // 广告展现
                    // 广告展现时记录广告数
                    GlobalConstants.VIDEO_COUNT++;
                    AdEventReporter.reportAdShow();
                    Log.i(TAG, "Ad shown");
                    // 清除已使用的广告对象
                    mPreloadedAd = null;
                    preloadAd(0);
                }

                @Override
                public void onAdVideoBarClick() {
                    // 广告的下载bar点击回调

                }

                @Override
                public void onAdClose() {
                    //广告关闭回调
                    AdEventReporter.reportAdClose();
                    Log.i(TAG, "Ad onAdClose");
                    // Close, completion and skip each resume the video and set isPlayVideo.
                    player.play();
                    isPlayVideo = true;
                }

                @Override
                public void onVideoComplete() {
                    //视频播放完成回调
                    player.play();
                    isPlayVideo = true;
                }

                @Override
                public void onSkippedVideo() {
                    //视频跳过回调
                    Log.e(TAG, "Ad onSkippedVideo");
                    player.play();
                    isPlayVideo = true;
                }
            });
        }
    }

    //判断广告是否准备好
    public boolean isAdReady() {
        // True only while an ad is cached and not yet shown.
        return mPreloadedAd != null;
    }
}
