/*
 * Shows a scratch-card ad screen: a ScratchView overlay sits over a ScratchBackView that holds one
 * Promo's name, image, info texts and a download button. onCreate starts the overlay image fetch,
 * and its completion fills the back view, sets the overlay bitmap and fades it in. Once the
 * fade-in completes, touch is enabled and a background thread checks once a second how much has
 * been scratched, then posts the fade-out and the game info timer to mHandler. Fields shared by
 * the UI thread and that thread hold the scratch state, and the lifecycle callbacks start or stop
 * the thread.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.image.ImageFetchListenerAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.ui.anim.AnimationHelper;
import com.zaldenia.playads.ui.widget.ScratchView;
import com.zaldenia.playads.util.Res;
import com.zaldenia.playads.util.ScreenUtil;

import org.droidparts.contract.AlterableContent;
import org.droidparts.util.L;

public class ScratchScreenDelegate extends AbstractDelegate implements View.OnTouchListener {

	/**
	 * Delay in milliseconds before the game info box toggles, and before a shown app info box
	 * hides itself.
	 */
	private static final long SHOW_INFO_TIMEOUT = 3000;
	/**
	 * Horizontal distance in pixels that a touch must travel between down and up before onTouch
	 * treats it as a swipe.
	 */
	private static final float SLIDE_MAX_PATH = 100;
	
    private FrameLayout mFrameLayout;
    private ScratchView mScratchView;
    private Thread mScratchTaskThread;
    private ScratchCheckRunnable mScratchCheckRunnable;
    /**
     * Volatile because the UI thread writes it in start and cancel while ScratchCheckRunnable
     * reads it on its own thread.
     */
    private volatile boolean mScratchTaskCancelled;
    /**
     * Set once the overlay fade-out completes, after which startScratchTask no longer starts a
     * thread.
     */
    private boolean mScratchViewUncovered;
    private ViewFlipper mSlideFlipper;
    private ScratchBackView mCurrentDailyHitView;
    /**
     * X coordinate recorded at ACTION_DOWN and compared with the ACTION_UP position in onTouch.
     */
    private float mTouchFromPosition;
    
    int mMaxPagedDepth = 0;
    int mCurrentPage = 0;
    
    /**
     * Cleared by showGameInfo, so a pending game info task whose delay has not yet run does
     * nothing.
     */
    protected boolean isTimeToShowGameInfo;
    private boolean bGameInfoBoxVisible = false;
    private boolean bAppInfoBoxVisible = false;
    private Runnable mGameInfoTask;

    private Promo mGame;
    
    private ImageView mScratchImageHolder;
    
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    
    /**
     * The Promo is handed to the one ScratchBackView built in onCreate.
     */
    public ScratchScreenDelegate(Activity activity, Settings settings, Promo game) {
        super(activity, settings);
        mGame = game;
    }
    
    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.SCRATCH_SCREEN;
    }
    
    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_scratch_screen";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // The fetch is started before the back view exists, but its completion calls showContent
        // on mCurrentDailyHitView, which is set below.
        mSlideFlipper = (ViewFlipper) act.findViewById(Res.id(act, "al_slide_flipper"));
        loadScratchImage(imgUrlUtil.getScratchFrontImgUrl());
        ScratchBackView backView = new ScratchBackView(act);
        backView.setContent(mGame);
        mSlideFlipper.addView(backView);
        
        // Read back from the flipper rather than taken from backView, so it is whichever child the
        // flipper currently shows.
        mCurrentDailyHitView = (ScratchBackView) mSlideFlipper.getCurrentView();
        addScratchView();
    }

    /**
     * true shows the next child, which onTouch requests for a right-to-left swipe; false shows the
     * previous child.
     */
    private void slide(boolean isFromLeftToRight) {
        if (mSlideFlipper.getChildCount() == 1) { 
            return;
        }
        cancelTimers();
        showGameInfo(mCurrentDailyHitView, true);  // force hide game info box
        if (isFromLeftToRight) {
            mSlideFlipper.setInAnimation(Res.animation(act, "al_slide_next_in"));
            mSlideFlipper.setOutAnimation(Res.animation(act, "al_slide_next_out"));
            mSlideFlipper.showNext();
        } else {
            mSlideFlipper.setInAnimation(Res.animation(act, "al_slide_prev_in"));
            mSlideFlipper.setOutAnimation(Res.animation(act, "al_slide_prev_out"));
            mSlideFlipper.showPrevious();
        }
        // showContent fills a child's views only the first time it is called, so later returns to
        // the same child reuse what was shown.
        mCurrentDailyHitView = (ScratchBackView) mSlideFlipper.getCurrentView();
        showGameFragmentContent();
        mCurrentDailyHitView.setVisibility(View.VISIBLE);
        prepareGameInfoTimer(mCurrentDailyHitView);
    }

    private void addScratchView() {
        mFrameLayout = (FrameLayout) act.findViewById(Res.id(act, "scratch_framelayout"));
        mScratchView = (ScratchView) mFrameLayout.findViewById(Res.id(act,
                "scratch_view"));
        // Passes closeBtn, which the delegate base class supplies, to the scratch view as its
        // overlay button.
        mScratchView.setOverlayButton(closeBtn);
        ScratchView.Listener listener = new ScratchView.Listener() {

            @Override
            public void onFadeInStart() {
            }

            @Override
            public void onFadeInComplete() {
                if (mCurrentDailyHitView != null && mScratchView != null) {
                    // Posted to the UI thread so that showing the back view does not depend on
                    // which thread calls the fade listener.
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mCurrentDailyHitView != null) {
                                mCurrentDailyHitView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    mScratchView.setTouchEnabled(true);
                    startScratchTask();
                }
            }

            @Override
            public void onFadeOutComplete() {
                mScratchViewUncovered = true;
            }
        };
        mScratchView.setFadingListener(listener);
        // Stays hidden until showContent makes it visible on the first content load.
        mScratchView.setVisibility(View.GONE);
    }

    private void loadScratchImage(String url) {
    	// the fetched bitmap goes to the scratch overlay, this view only receives the fetch
    	ImageView holder = new ImageView(act);
    	mScratchImageHolder = holder;
        imageFetcher.attachAsIs(url, holder, new ImageFetchListenerAdapter() {
        	@Override
        	public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
                // Runs only if the fetch completes, so without a bitmap the overlay never fades in
                // and scratching never starts.
                finalizeScratchViewLoading(bm);
        	}
        });
    }

    private void showGameFragmentContent() {
        // Any failure in showContent, such as a null game, is logged and swallowed; shown then
        // stays false, so the next call tries again.
        try {
            mCurrentDailyHitView.showContent();
        } catch (Exception e) {
            L.wtf(e);
        }
    }

    /**
     * The back view is filled before the overlay image is set, so its content is ready behind the
     * overlay as it fades in.
     */
    private void finalizeScratchViewLoading(Bitmap bitmap) {
        showGameFragmentContent();
        mScratchView.setOverlayImage(bitmap);
        mScratchView.fadeIn();
    }

    private void startScratchTask() {
        // Before the fade-in completes touch is still disabled, so an early onResume starts
        // nothing; after the fade-out completes nothing starts either.
        if (mScratchView.isTouchEnabled() && !mScratchViewUncovered) {
            L.d("Starting scratch task ...");
            mScratchTaskCancelled = false;
            if (mScratchCheckRunnable == null) {
                mScratchCheckRunnable = new ScratchCheckRunnable();
            }
            // A new thread is started on each call, but they all reuse the same runnable instance.
            // The flag was cleared above, so a thread still asleep from before is interrupted to end it.
            if (mScratchTaskThread != null) {
                mScratchTaskThread.interrupt();
            }
            mScratchTaskThread = new Thread(mScratchCheckRunnable);
            mScratchTaskThread.start();
        }
    }

    /**
     * Only sets the flag: a running thread ends at its next flag check, and a cancel during its
     * sleep still lets one more scratch check run.
     */
    private void cancelScratchTask() {
        L.d("Canceling scratch task ...");
        mScratchTaskCancelled = true;
    }

    @Override
	public void onResume() {
		super.onResume();
		startScratchTask();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is both flagged and interrupted so it ends even while sleeping, before the
        // overlay bitmap is released below.
        if (mScratchTaskThread != null) {
            cancelScratchTask();
            L.d("Destroying scratch thread ...");
            mScratchTaskThread.interrupt();
        }
        mScratchView.destroyOverlayImage();
    }

    @Override
	public void onPause() {
		super.onPause();
		cancelScratchTask();
	}

	private void showGameInfo(ScratchBackView bv, boolean force) {
        // With empty info text nothing happens, including no clearing of isTimeToShowGameInfo.
        if (!TextUtils.isEmpty(bv.gameInfoBoxTv.getText())) {
            isTimeToShowGameInfo = false;
            // A forced call hides the box with a zero-length fade; otherwise each call toggles it
            // with a 200 ms fade and flips bGameInfoBoxVisible.
            if (force) {
                AnimationHelper.fadeOut(bv.gameInfoBoxTv, 0);
                bGameInfoBoxVisible = false;
            } else {
                if (!bGameInfoBoxVisible) {
                    AnimationHelper.fadeIn(bv.gameInfoBoxTv, 200);
                } else {
                    AnimationHelper.fadeOut(bv.gameInfoBoxTv, 200);
                }
                bGameInfoBoxVisible = !bGameInfoBoxVisible;
            }
        }
    }

	/**
	 * Shows or hides the app info box; once shown, it hides itself after a timeout.
	 */
	private void showAppInfo(ScratchBackView bv, boolean show) {
	    // Acts only when the requested state differs from bAppInfoBoxVisible, so a repeated show
	    // neither re-fades nor posts a second timer.
	    if (!TextUtils.isEmpty(bv.appInfoBoxTv.getText()) && show != bAppInfoBoxVisible) {
	        if (show) {
	            AnimationHelper.fadeIn(bv.appInfoBoxTv, 200);
	            prepareAppInfoSwitchOffTimer(bv);
	        } else {
	            AnimationHelper.fadeOut(bv.appInfoBoxTv, 200);
	        }
	        bAppInfoBoxVisible = show;
	    }
	}

    /**
     * Removes only the pending game info task; app info switch-off tasks stay posted.
     */
    private void cancelTimers() {
        mHandler.removeCallbacks(mGameInfoTask);
    }
    
	private void prepareGameInfoTimer(final ScratchBackView bv) {
        isTimeToShowGameInfo = true;
        // Replaces the stored task each call, so cancelTimers can remove only the one posted most
        // recently.
        mGameInfoTask = new Runnable() {
			@Override
		    public void run() {
                if (isTimeToShowGameInfo) {
                    L.d("Game info box timeout");
                    showGameInfo(bv, false);
                }
            }
        };
        mHandler.postDelayed(mGameInfoTask, SHOW_INFO_TIMEOUT);
    }
    
    /**
     * Unlike the game info task, this runnable is not stored, so nothing here removes it once
     * posted.
     */
    public void prepareAppInfoSwitchOffTimer(final ScratchBackView bv) {
    	Runnable run = new Runnable() {
    		@Override
    		public void run() {
	            L.d("App info box timeout");
	            showAppInfo(bv, false);
    		}
    	};
    	mHandler.postDelayed(run, SHOW_INFO_TIMEOUT);
    }
    
    private void gotoPlayStore() {
        if (hasGame()) {
            showInPlayStore(mCurrentDailyHitView.game);
        }
    }
    
    /**
     * Reads the game of the current flipper child, so mCurrentDailyHitView must already be set in
     * onCreate.
     */
    public boolean hasGame() {
        return mCurrentDailyHitView.game != null;
    }

    public int getCurrentGameId() {
        // Returns -1 when the current child has no game.
        return mCurrentDailyHitView.game == null ? -1 : mCurrentDailyHitView.game.getId();
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every action returns true so the view keeps receiving the rest of the gesture and
		// ACTION_UP arrives.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchFromPosition = event.getX();
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		case MotionEvent.ACTION_UP:
			float toPosition = event.getX();
            // Example: down at x=300 and up at x=150 gives 300 > 250, so slide(true); down at 100
            // and up at 250 gives 100 < 150, so slide(false); down at 300 and up at 220 does
            // neither.
            if (mTouchFromPosition > toPosition + SLIDE_MAX_PATH) {
                slide(true);
            } else if (mTouchFromPosition < toPosition - SLIDE_MAX_PATH) {
                slide(false);
            }
            return true;
		default:
			return true;
		}
	}
    
    /**
     * Back face of the card: it inflates its layout into itself, wires its buttons to the
     * delegate's info, store and swipe handling, and fills its texts on the first showContent.
     */
    class ScratchBackView extends RelativeLayout implements AlterableContent<Promo> {
    	
        private TextView appInfoBoxTv;
		private TextView gameInfoBoxTv;
        private Button buttonDownload;
        private ImageView gameInfoButton;
        private TextView nameTxtView;
        private Promo game;
        private ImageView imageView;
        /**
         * Set after the first successful showContent so later calls skip filling and fetching
         * again.
         */
        private boolean shown;

        public ScratchBackView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }
        
        public ScratchBackView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }
        
        public ScratchBackView(Context ctx) {
            super(ctx);
            init(ctx);
        }
        
        @Override
		public void setContent(Promo item) {
            game = item;
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(
                    Res.layout(act, "al_view_scratch_back"), this, true);
            imageView = (ImageView) (findViewById(Res.id(
                    act, "daily_game_image")));
            

            gameInfoBoxTv = (TextView) findViewById(Res.id(act, "daily_info_box"));
            gameInfoButton = (ImageView) findViewById(Res.id(act, "daily_showinfo_btn"));

            // Picks the default image for the current orientation, which stays until the back
            // image fetch in showContent replaces it.
            boolean isPortrait = ScreenUtil.isPortrait(act);
            
            String defaultImageName = isPortrait ? "al_game_default" : "al_game_default_land";
            imageView.setImageResource(Res.drawable(act, defaultImageName));
        
            gameInfoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showGameInfo(ScratchBackView.this, false);
                    // Removes the pending game info task, so a manual toggle is not followed by
                    // the timed one.
                    cancelTimers();
                }
            });

            appInfoBoxTv = (TextView) findViewById(Res.id(act, "daily_app_info"));
            findViewById(Res.id(act, "daily_show_app_info_btn")).setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
	            	showAppInfo(ScratchBackView.this, true);
            	}
            });
            
            nameTxtView = (TextView) findViewById(Res.id(act, "daily_name"));
            TextView freeTextView = (TextView) findViewById(Res.id(act, "daily_free_label"));
            // Colors and texts come from the shared Settings held by the delegate.
            freeTextView.setTextColor(settings.colors.gamesListPriceLabelText);
            freeTextView.setText(settings.strings.priceFree);
            
            Animation anim = Res.animation(act, "al_alpha_sine");
            buttonDownload = (Button) findViewById(Res.id(act, "daily_store_btn"));
            buttonDownload.setBackgroundColor(settings.colors.downloadButton);
            buttonDownload.setText(settings.strings.downloadButton);
            // The download button runs the al_alpha_sine animation from the moment the view is
            // built.
            buttonDownload.startAnimation(anim);
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPlayStore();

                }
            });
            
            // Routes touches on the back view to the delegate's onTouch, where swipes become
            // slides.
            setOnTouchListener(ScratchScreenDelegate.this);
        }

        public void showContent() throws Exception {
            if (shown) {
                L.d("Showing cached game fragment content..");
            } else {
	            L.d("Showing game fragment content..");
	            
	            // Requires game to be set through setContent first; a null game throws here and is
	            // caught by showGameFragmentContent.
	            String infoBoxText = game.getPromoText();
	            gameInfoBoxTv.setText(infoBoxText);
	            
	            // Without promo text the info button is hidden, and showGameInfo also ignores
	            // calls while the box text is empty.
	            if (TextUtils.isEmpty(infoBoxText)) {
	            	gameInfoButton.setVisibility(View.GONE);
	            }
	            
	            // A fixed non-empty text, so showAppInfo's empty-text check always passes for this
	            // box.
	            appInfoBoxTv.setText("2.1.0-201311140");
	            nameTxtView.setText(game.getName());
	
	            imageFetcher.attachAsIs(imgUrlUtil.getScratchBackImgUrl(game),
	                    imageView, false);
	            // The overlay becomes visible and the back view is hidden until onFadeInComplete
	            // shows it again under the faded-in overlay.
	            mScratchView.setVisibility(View.VISIBLE);
	            mCurrentDailyHitView.setVisibility(View.GONE);
	            postInvalidate();
            
	            shown = true;
	        }
        }
    }

    /**
     * Polls on a worker thread and ends in one of three ways: the cancel flag, an interrupt during
     * the sleep, or the scratch threshold being reached.
     */
    private class ScratchCheckRunnable implements Runnable {

        @Override
        public void run() {
            while (true) {
                // The flag is checked before each sleep, so a thread started after a cancel runs
                // until cancelled again.
                if (mScratchTaskCancelled) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    L.w("Error while checking the scratchview WTF.");
                    break;
                }
                // Passes the 0.5f threshold to isClearedPercent; once it reports true, the rest of
                // the overlay is cleared for the user and polling stops.
                boolean isAutoComplete = mScratchView.isClearedPercent(0.5f);
                if (isAutoComplete) {
                    autoCompleteScratching();
                    break;
                }
            }
        }

        private void autoCompleteScratching() {
            // This runs on the polling thread, so the overlay fade-out and the game info timer are
            // posted through mHandler rather than called directly.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mScratchView.fadeOut();
                    prepareGameInfoTimer(mCurrentDailyHitView);
                }
            });
        }
    }

}
