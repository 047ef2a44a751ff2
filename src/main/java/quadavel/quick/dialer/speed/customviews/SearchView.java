/*
 * Provides a toolbar search box that starts hidden, opens with display and closes with hide. On
 * Lollipop and later it animates with a circular reveal centred near the card's top-right; on
 * older versions it shows or hides at once. Each text change sends the whole query to the
 * SearchInterface listener, and the Enter or Search key resends a non-empty query. Closing clears
 * the text, hides the keyboard and reports searchClosed. init builds the inner views and must run
 * before any other method touches them: the one-argument constructor calls it directly, while
 * XML-inflated views run it from onFinishInflate.
 */
package quadavel.quick.dialer.speed.customviews;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.interfaces.SearchInterface;

public class SearchView extends RelativeLayout {

  /**
   * Kept from the constructor for init, which needs a context for inflation, loading animations
   * and reaching the input method service.
   */
  private Context mContext;

  private CardView cardLayout;
  private LinearLayout searchLayout;
  private EditText mSearchEditText;
  private AppCompatImageView backArrowImg, mClearSearch;
  private SearchInterface mListener;
  private Animation fade_in, fade_out;

  /**
   * Like the other methods that touch inner views, this needs init to have run first, otherwise
   * mSearchEditText is still null.
   */
  public void setHintText(String hint) {

    mSearchEditText.setHint(hint);
  }

  public CardView getCardLayout() {
    return cardLayout;
  }

  public SearchView(Context context) {
    super(context, null);
    mContext = context;
    init();
  }

  /**
   * No init here: the framework calls onFinishInflate after inflating this view from XML, and that
   * builds the children.
   */
  public SearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public SearchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  public void setListner(SearchInterface listner) {
    mListener = listner;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    init();
  }

  private void init() {

    View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_searchview, null);

    addView(view);

    cardLayout = (CardView) view.findViewById(R.id.toolbar_searchcard);

    searchLayout = (LinearLayout) view.findViewById(R.id.toolbar_searchlayout);

    mSearchEditText = (EditText) view.findViewById(R.id.edit_text_search);

    backArrowImg = (AppCompatImageView) view.findViewById(R.id.search_backarrow);

    mClearSearch = (AppCompatImageView) view.findViewById(R.id.clearsearch);
    mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    fade_in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
    fade_out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
    mClearSearch.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    backArrowImg.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

    mSearchEditText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Fires on every edit, including programmatic ones from setSearchQuery and clearSearch, and
      // passes the full current text, possibly empty, to the listener.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListener != null) {
          mListener.submitQuerry(getSearchQuery());
        }
        toggleClearSearchButton(s);
      }
    });
    mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles key-up only. Enter or Search is consumed even when the query is empty, in which
        // case nothing is submitted. Other keys and key-down events fall through to default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            String query = getSearchQuery();
            if (!TextUtils.isEmpty(query)) {
              if (mListener != null) {
                mListener.submitQuerry(query);
              }
            }
            return true;
          }
        }
        return false;
      }
    });
    // The view starts hidden, and display and hide check this visibility to decide whether there
    // is anything to do.
    setVisibility(View.GONE);
    clearAnimation();
    backArrowImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onCancelSearch();
      }
    });
    mClearSearch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        clearSearch();
      }
    });
  }

  public void setSearchViewBackgroundColor(int color) {

    searchLayout.setBackgroundColor(color);
  }

  public void setSearchQuery(String query) {

    mSearchEditText.setText(query);
    toggleClearSearchButton(query);
  }

  public String getSearchQuery() {

    return (mSearchEditText.getText() != null) ? mSearchEditText.getText().toString() : "";
  }

  public boolean isSearchViewVisible() {
    return (this.getVisibility() == View.VISIBLE);
  }

  public void display() {

    // Does nothing if already visible. On Lollipop and later the inner layout and keyboard appear
    // only once the reveal ends; older versions show everything and request the keyboard at once.
    if (isSearchViewVisible()) {

      return;
    }
    setVisibility(View.VISIBLE);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

      // The reveal is centred 56 dp left of the card's right edge and 23 dp down, growing from
      // radius 0 to the card diagonal. For a 1080 by 168 pixel card the end radius is about 1093
      // px, enough to reach every corner from any point inside.
      Animator anim = ViewAnimationUtils.createCircularReveal(cardLayout,
          cardLayout.getWidth() - DimensHelper.dpToPx(getContext(), 56),
          DimensHelper.dpToPx(getContext(), 23), 0,
          (float) Math.hypot(cardLayout.getWidth(), cardLayout.getHeight()));
      anim.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
        }

        @Override public void onAnimationEnd(Animator animation) {
          searchLayout.setVisibility(VISIBLE);
          mSearchEditText.requestFocus();
          InputMethodManager imm =
              (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
              InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
      });
      cardLayout.setVisibility(View.VISIBLE);
      if (cardLayout.getVisibility() == View.VISIBLE) {
        anim.setDuration(300);
        anim.start();
        cardLayout.setEnabled(true);
      }
      fade_in.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationStart(Animation anim) {
        }

        public void onAnimationRepeat(Animation anim) {
        }

        public void onAnimationEnd(Animation anim) {
        }
      });
    } else {
      cardLayout.setVisibility(View.VISIBLE);
      cardLayout.setEnabled(true);
      mSearchEditText.requestFocus();
      searchLayout.setVisibility(View.VISIBLE);
      InputMethodManager imm =
          (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }

  public void hide() {
    if (!isSearchViewVisible()) {
      return;
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // Runs the same reveal in reverse, shrinking from the card diagonal to 0 around the same
      // centre. Teardown and the searchClosed callback wait for the animation to end.
      Animator anim = ViewAnimationUtils.createCircularReveal(cardLayout,
          cardLayout.getWidth() - DimensHelper.dpToPx(mContext, 56),
          DimensHelper.dpToPx(mContext, 23), (float) Math.hypot(cardLayout.getWidth(),
          cardLayout.getHeight()), 0);

      anim.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
        }

        @Override public void onAnimationEnd(Animator animation) {
          searchLayout.startAnimation(fade_out);
          searchLayout.setVisibility(View.INVISIBLE);
          cardLayout.setVisibility(View.GONE);
          InputMethodManager imm =
              (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

          // Clearing before going GONE means the text watcher sends an empty query to the listener
          // when there was text, and searchClosed follows after it.
          clearSearch();
          setVisibility(View.GONE);

          if (mListener != null) {

            mListener.searchClosed();
          }
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
      });
      anim.setDuration(300);
      anim.start();
    } else {
      InputMethodManager imm =
          (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
      searchLayout.startAnimation(fade_out);
      searchLayout.setVisibility(View.INVISIBLE);
      cardLayout.setVisibility(View.GONE);
      clearSearch();
      setVisibility(View.GONE);
      if (mListener != null) {
        mListener.searchClosed();
      }
    }
  }

  /**
   * toggleSoftInput flips the keyboard's current state, so calling this while the keyboard is
   * already up may hide it.
   */
  public void showkeyboard() {
    mSearchEditText.requestFocus();
    InputMethodManager imm =
        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  public void hidekeyboard() {
    InputMethodManager imm =
        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
  }

  private void toggleClearSearchButton(CharSequence s) {
    boolean isEmpty = TextUtils.isEmpty(s);
    mClearSearch.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Only replaces non-empty text, so the listener gets an empty query only when there was
   * something to clear. The clear button is hidden either way.
   */
  private void clearSearch() {
    if (mSearchEditText.getText().length() > 0) {
      mSearchEditText.setText("");
    }
    mClearSearch.setVisibility(View.INVISIBLE);
  }

  /**
   * Back arrow handler. The keyboard is dismissed first so it goes away at once, even while hide
   * waits for its animation, and even when hide returns early because the view is not visible.
   */
  private void onCancelSearch() {
    hidekeyboard();
    hide();
  }
}
