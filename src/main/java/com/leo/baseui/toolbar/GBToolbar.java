/*
 * Wraps an appcompat Toolbar inside a FrameLayout and configures it from styled attributes:
 * background, navigation icon, title appearance, centered title, bottom divider and status bar
 * resizing. The constructor reads each attribute into a field and then calls init, which builds
 * the inner toolbar, sizes it and adds it as the first child, with the optional divider added
 * after it. Most public methods forward to the inner toolbar, so they depend on init having run
 * outside edit mode. Titles go either to the toolbar's own title or, when centering is configured,
 * to a lazily created TextView placed inside the toolbar with centered gravity.
 */
package com.leo.baseui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leo.baseui.R;
import com.leo.utils.DipUtils;

public class GBToolbar extends FrameLayout {

    /**
     * Drawable resource id for the inner toolbar's background; 0, the default, means no background
     * is set.
     */
    private int backgroundResourceId;
    /**
     * Navigation icon resource id; init applies it only when it is non-zero and hideNavigationIcon
     * is false.
     */
    private int navigationIcon;
    private boolean hideNavigationIcon;
    private TextView mMiddleTitleTextView;
    /**
     * Text appearance style for the centered title; when it is 0 the centered title falls back to
     * white 18sp text.
     */
    private int mTitleTextAppearance;
    /**
     * When true, setTitle sends text to the centered TextView instead of the toolbar's built-in
     * title.
     */
    private boolean centerTitle;
    private View divider;
    private boolean mShowDivider;
    /**
     * Color resource for the divider, resolved only at the moment the divider is added.
     */
    private int mDividerColorResId;

    /**
     * Inner toolbar that receives nearly all forwarded calls; it stays null when init returns
     * early in edit mode.
     */
    protected Toolbar toolbar;

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public GBToolbar(Context context) {
        this(context, null);
    }

    public GBToolbar(Context context, AttributeSet attrs) {
        // Uses the theme attribute clToolbarStyle as the default style, so a theme can style every
        // instance without per-layout attributes.
        this(context, attrs, R.attr.clToolbarStyle);
    }

    public GBToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values come from the layout attributes first, then from the style that the defStyle
        // attribute points to; no default style resource is given.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GBToolbar, defStyle,
                0);
        backgroundResourceId = a.getResourceId(R.styleable.GBToolbar_GBToolBarBackground, 0);
        navigationIcon = a.getResourceId(R.styleable.GBToolbar_GBToolBarNavigationIcon, 0);
        hideNavigationIcon = a.getBoolean(R.styleable.GBToolbar_GBToolBarHideNavigationIcon, false);
        mTitleTextAppearance =
                a.getResourceId(R.styleable.GBToolbar_GBToolBarTitleTextAppearance, 0);
        centerTitle = a.getBoolean(R.styleable.GBToolbar_GBToolBarCenterTitle, false);
        mShowDivider = a.getBoolean(R.styleable.GBToolbar_GBToolBarShowDivider, false);
        mDividerColorResId = a.getResourceId(R.styleable.GBToolbar_GBToolBarDividerColor, 0);
        // Defaults to true, so the toolbar grows by the status bar height unless a layout turns
        // resizing off.
        boolean reSize = a.getBoolean(R.styleable.GBToolbar_GBToolBarResize, true);
        // Recycled before init because init reads only the copied fields, never the TypedArray.
        a.recycle();
        init(reSize);
    }

    @SuppressLint("NewApi")
    protected void init(boolean reSize) {
        // In the layout editor preview nothing is built, so the frame stays empty and toolbar
        // remains null.
        if (isInEditMode()) {
            return;
        }
        toolbar = new Toolbar(getContext());
        int sdk = Build.VERSION.SDK_INT;
        if (backgroundResourceId > 0) {
            Drawable background = ContextCompat.getDrawable(getContext(), backgroundResourceId);
            if (background != null) {
                // Bitmap backgrounds get dithering and bitmap filtering so that scaled images
                // render with fewer artifacts.
                if (background instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) background;
                    bd.setDither(true);
                    bd.setFilterBitmap(true);
                    bd.setGravity(255);
                }
                // setBackground exists only from API 16; older releases use the deprecated
                // setBackgroundDrawable, which is why the NewApi lint check is suppressed on this
                // method.
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.setBackgroundDrawable(background);
                } else {
                    toolbar.setBackground(background);
                }
            }
        }

        if (!hideNavigationIcon && navigationIcon != 0) {
            setNavigationIcon(navigationIcon);
        }
        int paddingTop = 0;
        // Looks up the platform status_bar_height dimension so the toolbar content clears the
        // status bar area; below API 16, or with resizing off, the extra padding stays 0.
        if (reSize && sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            int resourceId = getContext().getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            paddingTop = getResources().getDimensionPixelSize(resourceId);
        }
        // Reads the minimum height of the freshly created Toolbar; if that is 0, 48 dp converted
        // by DipUtils is used instead.
        int toolbarMinHeight = ViewCompat.getMinimumHeight(toolbar);
        if (toolbarMinHeight == 0) {
            toolbarMinHeight = DipUtils.dip2px(48);
        }
        // The extra padding is added to the height so the content area keeps its full size; for
        // example, a 144 px minimum height with a 72 px status bar gives a 216 px toolbar whose
        // content starts 72 px lower.
        int height = toolbarMinHeight + paddingTop;
        resizeToolbar(paddingTop, height);
        addView(toolbar);
        // The divider is added after the toolbar so that, as a later FrameLayout child, it is
        // drawn over the toolbar's bottom edge.
        if (mShowDivider) {
            addTitleBarDivider(getContext());
        }
    }

    /**
     * Creates the divider once and reuses it on later calls; it is one pixel tall, spans the full
     * width and is pinned to the bottom of the frame.
     */
    private void addTitleBarDivider(Context ctx) {
        if (divider == null) {
            divider = new View(ctx);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(getResources().getColor(mDividerColorResId));
        addView(divider);
    }

    /**
     * Does nothing when no divider was created, that is, when the show-divider attribute was
     * false.
     */
    public void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    /**
     * Top padding is the frame's own top padding plus the extra amount, while the other sides copy
     * the frame's padding; the height is a fixed pixel value and the width matches the parent.
     */
    public void resizeToolbar(int paddingTop, int height) {
        toolbar.setPadding(getPaddingLeft(), getPaddingTop() + paddingTop, getPaddingRight(),
                getPaddingBottom());
        FrameLayout.LayoutParams toolBarParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        toolbar.setLayoutParams(toolBarParams);
    }

    /**
     * Detaches the toolbar from whatever parent holds it before adding it again, because adding a
     * view that still has a parent throws IllegalStateException.
     */
    public void reLoadToolbar(int paddingTop, int height) {
        if (toolbar.getParent() != null) {
            ViewGroup vg = (ViewGroup) toolbar.getParent();
            vg.removeView(toolbar);
        }
        resizeToolbar(paddingTop, height);
        addView(toolbar);
    }

    public void removeMenuItem(@IdRes int itemId) {
        toolbar.getMenu().removeItem(itemId);
    }

    /**
     * Unknown ids are ignored because findItem returns null for them.
     */
    public void setMenuItemVisible(@IdRes int itemId, boolean visible) {
        MenuItem menuItem = toolbar.getMenu().findItem(itemId);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    public void setMenuItemTitle(@IdRes int itemId, CharSequence title) {
        MenuItem menuItem = toolbar.getMenu().findItem(itemId);
        menuItem.setTitle(title);
    }

    /**
     * Uses the toolbar's default layout params when the view carries none; the two-argument
     * overload is the one that sets gravity.
     */
    public void addView2Toolbar(View v) {
        toolbar.addView(v);
    }

    public void addView2Toolbar(View v, int alignment) {
        addSystemView(v, alignment);
    }

    public void inflateMenu(@MenuRes int resId) {
        toolbar.inflateMenu(resId);
    }

    /**
     * The TextView is created and attached only on the first call; later calls just replace its
     * text, so the appearance chosen here stays for the life of the view.
     */
    public void setMiddleTitle(CharSequence title) {
        if (mMiddleTitleTextView == null) {
            mMiddleTitleTextView = new TextView(getContext());
            if (mTitleTextAppearance > 0) {
                mMiddleTitleTextView.setTextAppearance(getContext(), mTitleTextAppearance);
            } else {
                mMiddleTitleTextView.setTextColor(Color.WHITE);
                mMiddleTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // addSystemView converts these FrameLayout params into Toolbar params, since
            // FrameLayout.LayoutParams is a MarginLayoutParams, and then keeps this centered
            // gravity.
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            mMiddleTitleTextView.setLayoutParams(lp);
            addSystemView(mMiddleTitleTextView, lp.gravity);
        }
        mMiddleTitleTextView.setText(title);
    }

    /**
     * Converts the view's params to Toolbar.LayoutParams: no params gives wrap_content on both
     * axes, params of another type go through generateToolbarLayoutParams, and existing Toolbar
     * params are reused as the same object.
     */
    private void addSystemView(View v, int alignment) {
        final ViewGroup.LayoutParams vlp = v.getLayoutParams();
        final Toolbar.LayoutParams lp;
        if (vlp == null) {
            lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
        } else if (!(vlp instanceof Toolbar.LayoutParams)) {
            lp = generateToolbarLayoutParams(vlp);
        } else {
            lp = (Toolbar.LayoutParams) vlp;
        }
        // Gravity is always overwritten, so any gravity already on the view's params is replaced
        // by alignment.
        lp.gravity = alignment;
        toolbar.addView(v, lp);
    }

    /**
     * Params for the inner toolbar. Not an override of FrameLayout's generateLayoutParams, so
     * views added to this frame itself keep frame params.
     */
    protected Toolbar.LayoutParams generateToolbarLayoutParams(ViewGroup.LayoutParams p) {
        // Checks run from the most to the least specific type, because Toolbar.LayoutParams
        // extends ActionBar.LayoutParams, which extends MarginLayoutParams; testing a broader type
        // first would drop gravity or margins.
        return (p instanceof Toolbar.LayoutParams) ? new Toolbar.LayoutParams(
                (Toolbar.LayoutParams) p)
                : (p instanceof ActionBar.LayoutParams) ? new Toolbar.LayoutParams(
                        (ActionBar.LayoutParams) p)
                        : (p instanceof MarginLayoutParams) ? new Toolbar.LayoutParams(
                                (MarginLayoutParams) p) : new Toolbar.LayoutParams(p);
    }

    public void setTitleTextColor(@ColorInt int color) {
        toolbar.setTitleTextColor(color);
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * With centering on, the built-in toolbar title is never set, so only the centered TextView
     * shows text.
     */
    public void setTitle(CharSequence title) {
        if (centerTitle) {
            setMiddleTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    public void setSubTitle(CharSequence subTitle) {
        toolbar.setSubtitle(subTitle);
    }

    public void setSubTitleTextColor(int color) {
        toolbar.setSubtitleTextColor(color);
    }

    public void setSubtitleTextAppearance(@StyleRes int resId) {
        toolbar.setSubtitleTextAppearance(getContext(), resId);
    }

    public void setLogo(@DrawableRes int resId) {
        toolbar.setLogo(resId);
    }

    public void setLogo(@Nullable Drawable drawable) {
        toolbar.setLogo(drawable);
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void setNavigationIcon(@Nullable Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    public void setNavigationOnClickListener(final OnClickListener onClickListener) {
        toolbar.setNavigationOnClickListener(onClickListener);
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    public void setPopTheme(@StyleRes int resId) {
        toolbar.setPopupTheme(resId);
    }

    /**
     * Includes both the frame's own top padding and any status bar height that resizeToolbar
     * added.
     */
    public int getToolbarPaddingTop() {
        return toolbar.getPaddingTop();
    }
}
