/*
 * A FrameLayout that owns one TextureView inside its surface_container child, plus one playback
 * engine. Callers call setUp with the url and engine class, then startVideo. startVideo builds the
 * engine by reflection, replaces the TextureView, records this view as currentJzvd and prepares at
 * once. The engine gets its Surface later, in onSurfaceTextureAvailable. Size reports from the
 * engine and surface resizes both go through onVideoSizeChanged, which fits the picture according
 * to the shared static display type. releaseAllVideos frees only the engine of the view started
 * last.
 */
package io.dcloud.uniplugin.utils.jzvd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import io.dcloud.uniplugin.R;

/**
 * 视频播放控件：画面在 id 为 surface_container 的子控件里，播放交给 JZMediaInterface_Cm
 */
public abstract class Jzvd_Cm extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * 画面保持视频比例
     */
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER = 0;
    /**
     * 画面铺满控件
     */
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT = 1;

    /**
     * Static, so a change applies to every player view in the process on its next relayout.
     */
    static int videoImageDisplayType = VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;
    /**
     * 正在播放的控件，同一时刻只播一个
     */
    static Jzvd_Cm currentJzvd;

    public JZMediaInterface_Cm mediaInterface;
    protected final FrameLayout textureViewContainer;
    private TextureView textureView;
    private String url;
    private Class mediaInterfaceClass;
    private int videoWidth, videoHeight;

    public Jzvd_Cm(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setId(R.id.surface_container);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
    }

    public static void releaseAllVideos() {
        if (currentJzvd != null && currentJzvd.mediaInterface != null) {
            currentJzvd.mediaInterface.release();
        }
        currentJzvd = null;
    }

    public void setUp(String url, String title, int screen, Class mediaInterfaceClass) {
        this.url = url;
        this.mediaInterfaceClass = mediaInterfaceClass;
        // The title is kept only as the view's content description.
        setContentDescription(title);
    }

    public void startVideo() {
        try {
            mediaInterface = (JZMediaInterface_Cm) mediaInterfaceClass.getConstructor(Jzvd_Cm.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            // The engine class must have a public constructor taking Jzvd_Cm. Calling startVideo
            // before setUp leaves the class null, and getConstructor then throws a
            // NullPointerException, which is not caught here.
            throw new IllegalArgumentException(mediaInterfaceClass + " needs a constructor taking Jzvd_Cm", e);
        }
        currentJzvd = this;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // A fresh TextureView is made on each start. Removing the old one first keeps the
        // container at a single picture view.
        textureViewContainer.removeAllViews();
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // 立即准备，画面在 Surface 可用时再接上
        mediaInterface.prepare(url);
    }

    /**
     * 视频尺寸或控件尺寸变化后重排画面；宽高不大于 0 时沿用已知的视频尺寸
     */
    public void onVideoSizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
        }
        if (textureView == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        // Fills the view when the mode asks for it, or when no video size or view width is known
        // yet.
        if (videoImageDisplayType == VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT || videoWidth == 0 || getWidth() == 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            // Fits the video inside the view while keeping its aspect ratio. A 1920x1080 video in
            // a 1080x600 view gives scale min(0.5625, 0.5556) = 0.5556 and a 1067x600 picture,
            // centred by its gravity.
            float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        }
        textureView.setLayoutParams(lp);
    }

    /**
     * 播放完成
     */
    protected abstract void onCompletion();

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaInterface != null) {
            // Wraps the TextureView's buffer in a Surface for the engine to draw into.
            mediaInterface.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A zero size keeps the known video size and only re-fits it to the view's new size.
        onVideoSizeChanged(0, 0);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // 每帧画面更新，无需处理
    }
}
