/*
 * Builds a side drawer of up to four app icons that slides in from the left edge; while closed,
 * only its title tab stays on screen. The constructor adds a full-screen touch catcher and
 * inflates the drawer into the given layout. It then posts setup until after layout so that widths
 * are known: the drawer is parked off-screen, the tab and catcher get their listeners, and
 * moveDrawer runs once, which opens the drawer. moveDrawer toggles between open and closed, and
 * isMoving lets only one slide run at a time. setNavigateDatas fills the icon row; update clears
 * it and fills it again.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.model.NavigateData;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.UUtils;
import com.squareup.picasso.Picasso;
import com.yywl.hlxj3.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class DrawerMatrixApp {
    public RelativeLayout touchLayout;
    public RelativeLayout matrix_parent;
    public LinearLayout matrix_list;
    public ImageView title;
    public static String TAG = "DrawerMatrixApp";
    private WeakReference<Context> mContextReference;
    /**
     * True while the drawer is open or opening; it flips when a slide starts, not when it ends.
     */
    private boolean isShowDrawer = false;
    /**
     * Set when a slide starts and cleared in onAnimationEnd; while it is set, moveDrawer ignores
     * calls.
     */
    private boolean isMoving = false;

    public DrawerMatrixApp(Context context, ViewGroup layout) {
        mContextReference = new WeakReference<>(context);
        touchLayout = new RelativeLayout(context);
        // The catcher is added before the drawer, so it sits beneath it. When visible it takes
        // taps outside the drawer and closes it.
        layout.addView(touchLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated straight into layout with attach true, so its views are found through layout
        // rather than through an inflated root.
        LayoutInflater.from(context).inflate(R.layout.drawer_matrix, layout, true);
        matrix_parent = layout.findViewById(R.id.matrix_parent);
        matrix_list = layout.findViewById(R.id.matrix_list);
        title = layout.findViewById(R.id.title);
        title.setLongClickable(true);
        // The tab is shown only while the drawer is closed; moveDrawer switches its visibility.
        title.setVisibility(View.INVISIBLE);
        // Posting defers this until after the next layout pass, when getWidth and getHeight return
        // real sizes instead of 0.
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPosition();
                initEvents();
                moveDrawer();
            }
        });
    }

    public void initPosition() {
        // Moves the drawer left by its width minus the tab width, so only the tab stays visible: a
        // 300 px drawer with a 60 px tab sits at x = -240.
        matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth()));
        // Places the tab half its own height below the parent's top, the same as minY in the drag
        // handler.
        title.setY(title.getHeight() / 2);
    }

    public void initEvents() {
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any release toggles the drawer, including the release at the end of a drag.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    moveDrawer();
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    int parentHeight = parent.getHeight();
                    int height = view.getHeight();

                    // Maps the finger's screen y into the parent. With a 1000 px parent and an 80
                    // px tab, a raw y of 600 gives 600 - 500 + 80 = 180, which is then clamped to
                    // the range 40 to 880.
                    int y = (int) (motionEvent.getRawY() - parentHeight / 2 + height);
                    int minY = height / 2;
                    int maxY = parentHeight - height - height / 2;
                    y = y < minY ? minY : y;
                    y = y > maxY ? maxY : y;
                    view.setY(y);
                    Log.d(TAG, "onTouch: " + y);
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
            }
        });

        // Hidden while the drawer is closed, so taps reach the views below it until the drawer
        // opens.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer() {
        // Toggling only when open means a tap on the catcher can never open the drawer.
        if(isShowDrawer) {
            moveDrawer();
        }
    }

    private void moveDrawer() {

        if (isMoving) {
            return;
        }

        // The slide distance is the part of the drawer hidden past the left edge, for example 300
        // - 60 = 240 px.
        int distance = matrix_parent.getWidth() - title.getWidth() ;

        // The real x applied once the animation ends: 0 when opening and -distance when closing.
        int targetX = isShowDrawer ? -distance : 0;
        TranslateAnimation animation;
        if (isShowDrawer) {
            // When open, getX() is 0 after the last onAnimationEnd, so this slides from offset 0
            // to -distance relative to the current spot.
            animation = new TranslateAnimation(matrix_parent.getX(), -distance, 0, 0);
        } else {
            // When closed the view sits at -distance, so an offset of +distance brings it on
            // screen at x = 0.
            animation = new TranslateAnimation(0, distance, 0, 0);
        }
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        // Holds the end frame until onAnimationEnd moves the real view, so the drawer does not
        // jump back in between.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The animation is cleared before setX; otherwise its kept offset would be added
                // on top of the new position and double the shift.
                matrix_parent.clearAnimation();
                matrix_parent.setX(targetX);
                isMoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        matrix_parent.startAnimation(animation);


        // These use the state from before the flip: when closing, the tab appears and the catcher
        // hides, and when opening it is the reverse.
        title.setVisibility(isShowDrawer ? View.VISIBLE : View.INVISIBLE);
        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);

        // Flipped now, so isShowDrawer already describes the target state while the slide runs.
        isShowDrawer = !isShowDrawer;
        isMoving = true;
    }

    public void setNavigateDatas(List<NavigateData> dataList) {
        int count = dataList.size();
        // At most the first four entries are shown; an empty list adds nothing.
        count = count > 4 ? 4 : count;
        for (int i = 0; i < count; i++) {
            NavigateData navigateData = dataList.get(i);
            final String packageName = navigateData.getPackage_name();
            String pic_url = navigateData.getPic_url();
            ImageView imageView = new ImageView(mContextReference.get());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener captures its own packageName, so each icon opens its own
                    // entry.
                    UUtils.openAppOrMarket(mContextReference.get(), packageName);
                }
            });
            // Each icon is 50 dp square with weight 1, so the icons share the row's spare space
            // equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIHelper.dip2px(mContextReference.get(), 50), UIHelper.dip2px(mContextReference.get(), 50), 1);
            layoutParams.gravity = Gravity.CENTER;
            matrix_list.addView(imageView, layoutParams);
            // Picasso loads the image asynchronously and sets it on the view once it arrives.
            Picasso.get().load(pic_url).into(imageView);
        }

    }

    /**
     * Opens the file on the calling thread, then decodes the stream and shows the image on the UI
     * thread; any exception when opening is only printed.
     */
    private void setIcon(final ImageView imageView, String filePath) {
        try {
            final InputStream fis = new FileInputStream(filePath);
            ((Activity) mContextReference.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void update(List<NavigateData> navigateDatas) {
        // Clearing first means each update shows only the new list's icons, at most four.
        matrix_list.removeAllViews();
        setNavigateDatas(navigateDatas);
    }
}
