/*
 * A ScrollView that reports when the user scrolls near the end of its content, and that also holds
 * per-row view and position registries plus two static helpers that play chained view animations.
 * The host registers a ScrollToBottomListener and a bottom margin; onScrollChanged then compares
 * the visible bottom with the first child's height and calls the listener. The many setters fill
 * fixed-size arrays slot by slot, using per-group counters as write cursors. StartPerson1Animation
 * and StartPerson2Animation need no instance; each runs arc and blink phases on one or two views,
 * and the next phase starts from the previous arc's end callback.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Each registry group below is a set of parallel arrays with two cursors. An Area setter and a
 * Location setter each advance their own counter. Every extra setter writes at the group's current
 * area count without advancing it.
 */
public class ExScrollView extends ScrollView {
	
	/**
	 * While this is null, onScrollChanged skips the bottom check entirely.
	 */
	private ScrollToBottomListener scrollToBottomListener;
	/**
	 * Subtracted from the child's height, so a positive value makes the listener fire that many
	 * pixels before the real end.
	 */
	private int scrollBottomMargin = 0;
	private int scrollPerson = 0;
	private Boolean PersonAnimationFlag;
	private FrameLayout PersonLayout;
	private FrameLayout PersonLayout2;
	private ImageView PersonImage;
	private ImageView PersonImage2;
	private TextView PersonName1;
	private TextView PersonName2;
	private TextView PersonName3;

	/**
	 * The area and location counters move independently, so area i and location i only line up if
	 * the caller registers both the same number of times.
	 */
	private int NormalSubtitleAreaCount = 0;
	private int NormalSubtitleLocationCount = 0;
	/**
	 * This group has room for 100 entries. The Subtitle groups hold 20, and one more call than
	 * that throws ArrayIndexOutOfBoundsException.
	 */
	private int NormalScrollAnimations[] = new int[100];
	private LinearLayout NormalTextAreas[] = new LinearLayout[100];
	/**
	 * These are Boolean objects, not primitives, so a slot stays null until its Location setter
	 * stores false there.
	 */
	private Boolean NormalAnimationFlags[] = new Boolean[100];

	private int Subtitle21AreaCount = 0;
	private int Subtitle21LocationCount = 0;
	private int Subtitle21ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle21TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle21AnimationFlags[] = new Boolean[20];

	private int Subtitle22AreaCount = 0;
	private int Subtitle22LocationCount = 0;
	private int Subtitle22ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle22TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle22AnimationFlags[] = new Boolean[20];
	/**
	 * Filled at the current Subtitle22AreaCount, so this array shares its index with the area that
	 * the next setSubtitle22Area call will store.
	 */
	private ImageView Subtitle22ValuePreview[] = new ImageView[20];

	private int Subtitle23AreaCount = 0;
	private int Subtitle23LocationCount = 0;
	private int Subtitle23ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle23TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle23AnimationFlags[] = new Boolean[20];
	private ImageView Subtitle23ValuePreview[] = new ImageView[20];

	private int Subtitle24AreaCount = 0;
	private int Subtitle24LocationCount = 0;
	private int Subtitle24ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle24TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle24AnimationFlags[] = new Boolean[20];

	private int Subtitle25AreaCount = 0;
	private int Subtitle25LocationCount = 0;
	private int Subtitle25ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle25TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle25AnimationFlags[] = new Boolean[20];
	/**
	 * The three text arrays and the preview array of this group are all indexed by
	 * Subtitle25AreaCount, in step with Subtitle25TextAreas.
	 */
	private TextView Subtitle25TextValue1[] = new TextView[20];
	private TextView Subtitle25TextValue2[] = new TextView[20];
	private TextView Subtitle25TextValue3[] = new TextView[20];
	private ImageView Subtitle25ValuePreview[] = new ImageView[20];

	private int Subtitle26AreaCount = 0;
	private int Subtitle26LocationCount = 0;
	private int Subtitle26ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle26TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle26AnimationFlags[] = new Boolean[20];

	private int Subtitle27AreaCount = 0;
	private int Subtitle27LocationCount = 0;
	private int Subtitle27ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle27TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle27AnimationFlags[] = new Boolean[20];

	private int Subtitle28AreaCount = 0;
	private int Subtitle28LocationCount = 0;
	private int Subtitle28ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle28TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle28AnimationFlags[] = new Boolean[20];
	private ImageView Subtitle28ImageValue1[] = new ImageView[20];
	private ImageView Subtitle28ImageValue2[] = new ImageView[20];
	private ImageView Subtitle28ImageValue3[] = new ImageView[20];
	private ImageView Subtitle28ValuePreview[] = new ImageView[20];

	private int Subtitle29AreaCount = 0;
	private int Subtitle29LocationCount = 0;
	private int Subtitle29ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle29TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle29AnimationFlags[] = new Boolean[20];

	private int Subtitle30AreaCount = 0;
	private int Subtitle30LocationCount = 0;
	private int Subtitle30ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle30TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle30AnimationFlags[] = new Boolean[20];

	private int Subtitle31AreaCount = 0;
	private int Subtitle31LocationCount = 0;
	private int Subtitle31ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle31TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle31AnimationFlags[] = new Boolean[20];

	private int Subtitle32AreaCount = 0;
	private int Subtitle32LocationCount = 0;
	private int Subtitle32ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle32TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle32AnimationFlags[] = new Boolean[20];

	private int Subtitle33AreaCount = 0;
	private int Subtitle33LocationCount = 0;
	private int Subtitle33ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle33TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle33AnimationFlags[] = new Boolean[20];
	private TextView Subtitle33TextValue1[] = new TextView[20];
	private TextView Subtitle33TextValue2[] = new TextView[20];
	private TextView Subtitle33TextValue3[] = new TextView[20];
	private ImageView Subtitle33ValuePreview[] = new ImageView[20];

	private int Subtitle34AreaCount = 0;
	private int Subtitle34LocationCount = 0;
	private int Subtitle34ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle34TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle34AnimationFlags[] = new Boolean[20];
	private TextView Subtitle34TextValue1[] = new TextView[20];
	private TextView Subtitle34TextValue2[] = new TextView[20];
	private TextView Subtitle34TextValue3[] = new TextView[20];
	private ImageView Subtitle34ValuePreview[] = new ImageView[20];

	private int Subtitle35AreaCount = 0;
	private int Subtitle35LocationCount = 0;
	private int Subtitle35ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle35TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle35AnimationFlags[] = new Boolean[20];

	private int Subtitle36AreaCount = 0;
	private int Subtitle36LocationCount = 0;
	private int Subtitle36ScrollAnimations[] = new int[20];
	private LinearLayout Subtitle36TextAreas[] = new LinearLayout[20];
	private Boolean Subtitle36AnimationFlags[] = new Boolean[20];
	private ImageView Subtitle36ValuePreview[] = new ImageView[20];
	private ImageView Subtitle36ImageValue[] = new ImageView[20];


	/**
	 * The three constructors pass straight to ScrollView, so the view can be created in code or
	 * inflated from a layout with or without a default style.
	 */
	public ExScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public ExScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ExScrollView(Context context){
		super(context);
	}

	/**
	 * Replaces any earlier listener; passing null turns the bottom callback off.
	 */
	public void setScrollToBottomListener(ScrollToBottomListener l){
		scrollToBottomListener = l;
	}

	/**
	 * Read on every scroll change, so a new value takes effect on the next scroll.
	 */
	public void setScrollBottomMargin(int value){
		scrollBottomMargin = value;
	}
	public void setScrollPerson(int scrollPerson){
		this.scrollPerson = scrollPerson;
	}
	public void setPersonAnimationFlag(Boolean PersonAnimationFlag){
		this.PersonAnimationFlag = PersonAnimationFlag;
	}
	public void setPersonLayout(FrameLayout PersonLayout){
		this.PersonLayout = PersonLayout;
	}
	public void setPersonLayout2(FrameLayout PersonLayout2){
		this.PersonLayout2 = PersonLayout2;
	}
	public void setPersonImage(ImageView PersonImage){
		this.PersonImage = PersonImage;
	}
	public void setPersonImage2(ImageView PersonImage2){
		this.PersonImage2 = PersonImage2;
	}
	public void setPersonName1(TextView PersonName1){
		this.PersonName1 = PersonName1;
	}
	public void setPersonName2(TextView PersonName2){
		this.PersonName2 = PersonName2;
	}
	public void setPersonName3(TextView PersonName3){
		this.PersonName3 = PersonName3;
	}
	/**
	 * Appends at the next free slot; the 101st call overflows the 100-slot array.
	 */
	public void setNormalSubtitleArea(LinearLayout NormalTextArea){
		NormalTextAreas[NormalSubtitleAreaCount] = NormalTextArea;
		NormalSubtitleAreaCount++;
	}
	/**
	 * Stores the position and resets that slot's flag to false, advancing only the location
	 * counter.
	 */
	public void setNormalSubtitleLocation(int Location){
		NormalScrollAnimations[NormalSubtitleLocationCount] = Location;
		NormalAnimationFlags[NormalSubtitleLocationCount] = false;
		NormalSubtitleLocationCount++;
	}
	/**
	 * This is the same append pattern as the Normal group, but the arrays hold only 20 slots.
	 */
	public void setSubtitle21Area(LinearLayout Subtitle21TextArea){
		Subtitle21TextAreas[Subtitle21AreaCount] = Subtitle21TextArea;
		Subtitle21AreaCount++;
	}
	public void setSubtitle21Location(int Location){
		Subtitle21ScrollAnimations[Subtitle21LocationCount] = Location;
		Subtitle21AnimationFlags[Subtitle21LocationCount] = false;
		Subtitle21LocationCount++;
	}
	public void setSubtitle22Area(LinearLayout Subtitle22TextArea){
		Subtitle22TextAreas[Subtitle22AreaCount] = Subtitle22TextArea;
		Subtitle22AreaCount++;
	}
	public void setSubtitle22Location(int Location){
		Subtitle22ScrollAnimations[Subtitle22LocationCount] = Location;
		Subtitle22AnimationFlags[Subtitle22LocationCount] = false;
		Subtitle22LocationCount++;
	}
	/**
	 * This setter does not advance the counter. Called before setSubtitle22Area, it shares index 0
	 * with the first area; called after it, the image lands at index 1, beside the next area
	 * instead.
	 */
	public void setSubtitle22ValuePreview(ImageView ImageValue){
		Subtitle22ValuePreview[Subtitle22AreaCount] = ImageValue;
	}
	public void setSubtitle23Area(LinearLayout Subtitle23TextArea){
		Subtitle23TextAreas[Subtitle23AreaCount] = Subtitle23TextArea;
		Subtitle23AreaCount++;
	}
	public void setSubtitle23Location(int Location){
		Subtitle23ScrollAnimations[Subtitle23LocationCount] = Location;
		Subtitle23AnimationFlags[Subtitle23LocationCount] = false;
		Subtitle23LocationCount++;
	}
	/**
	 * This follows the same rule as setSubtitle22ValuePreview: call it before the matching
	 * setSubtitle23Area so that both share one index.
	 */
	public void setSubtitle23ValuePreview(ImageView ImageValue){
		Subtitle23ValuePreview[Subtitle23AreaCount] = ImageValue;
	}
	public void setSubtitle24Area(LinearLayout Subtitle24TextArea){
		Subtitle24TextAreas[Subtitle24AreaCount] = Subtitle24TextArea;
		Subtitle24AreaCount++;
	}
	public void setSubtitle24Location(int Location){
		Subtitle24ScrollAnimations[Subtitle24LocationCount] = Location;
		Subtitle24AnimationFlags[Subtitle24LocationCount] = false;
		Subtitle24LocationCount++;
	}
	public void setSubtitle25Area(LinearLayout Subtitle25TextArea){
		Subtitle25TextAreas[Subtitle25AreaCount] = Subtitle25TextArea;
		Subtitle25AreaCount++;
	}
	public void setSubtitle25Location(int Location){
		Subtitle25ScrollAnimations[Subtitle25LocationCount] = Location;
		Subtitle25AnimationFlags[Subtitle25LocationCount] = false;
		Subtitle25LocationCount++;
	}
	/**
	 * This writes at Subtitle25AreaCount without moving it, so all four value setters of this
	 * group must run before setSubtitle25Area to share the area's index.
	 */
	public void setSubtitle25TextValue1(TextView Subtitle25TextValue){
		this.Subtitle25TextValue1[Subtitle25AreaCount] = Subtitle25TextValue;
	}
	public void setSubtitle25TextValue2(TextView Subtitle25TextValue){
		this.Subtitle25TextValue2[Subtitle25AreaCount] = Subtitle25TextValue;
	}
	public void setSubtitle25TextValue3(TextView Subtitle25TextValue){
		this.Subtitle25TextValue3[Subtitle25AreaCount] = Subtitle25TextValue;
	}
	public void setSubtitle25ValuePreview(ImageView ImageValue){
		Subtitle25ValuePreview[Subtitle25AreaCount] = ImageValue;
	}
	public void setSubtitle26Area(LinearLayout Subtitle26TextArea){
		Subtitle26TextAreas[Subtitle26AreaCount] = Subtitle26TextArea;
		Subtitle26AreaCount++;
	}
	public void setSubtitle26Location(int Location){
		Subtitle26ScrollAnimations[Subtitle26LocationCount] = Location;
		Subtitle26AnimationFlags[Subtitle26LocationCount] = false;
		Subtitle26LocationCount++;
	}
	public void setSubtitle27Area(LinearLayout Subtitle27TextArea){
		Subtitle27TextAreas[Subtitle27AreaCount] = Subtitle27TextArea;
		Subtitle27AreaCount++;
	}
	public void setSubtitle27Location(int Location){
		Subtitle27ScrollAnimations[Subtitle27LocationCount] = Location;
		Subtitle27AnimationFlags[Subtitle27LocationCount] = false;
		Subtitle27LocationCount++;
	}
	public void setSubtitle28Area(LinearLayout Subtitle28TextArea){
		Subtitle28TextAreas[Subtitle28AreaCount] = Subtitle28TextArea;
		Subtitle28AreaCount++;
	}
	public void setSubtitle28Location(int Location){
		Subtitle28ScrollAnimations[Subtitle28LocationCount] = Location;
		Subtitle28AnimationFlags[Subtitle28LocationCount] = false;
		Subtitle28LocationCount++;
	}
	/**
	 * The three image setters and the preview setter of this group all target the slot that
	 * setSubtitle28Area will fill next.
	 */
	public void setSubtitle28ImageValue1(ImageView ImageValue){
		Subtitle28ImageValue1[Subtitle28AreaCount] = ImageValue;
	}
	public void setSubtitle28ImageValue2(ImageView ImageValue){
		Subtitle28ImageValue2[Subtitle28AreaCount] = ImageValue;
	}
	public void setSubtitle28ImageValue3(ImageView ImageValue){
		Subtitle28ImageValue3[Subtitle28AreaCount] = ImageValue;
	}
	public void setSubtitle28ValuePreview(ImageView ImageValue){
		Subtitle28ValuePreview[Subtitle28AreaCount] = ImageValue;
	}
	public void setSubtitle29Area(LinearLayout Subtitle29TextArea){
		Subtitle29TextAreas[Subtitle29AreaCount] = Subtitle29TextArea;
		Subtitle29AreaCount++;
	}
	public void setSubtitle29Location(int Location){
		Subtitle29ScrollAnimations[Subtitle29LocationCount] = Location;
		Subtitle29AnimationFlags[Subtitle29LocationCount] = false;
		Subtitle29LocationCount++;
	}
	public void setSubtitle30Area(LinearLayout Subtitle30TextArea){
		Subtitle30TextAreas[Subtitle30AreaCount] = Subtitle30TextArea;
		Subtitle30AreaCount++;
	}
	public void setSubtitle30Location(int Location){
		Subtitle30ScrollAnimations[Subtitle30LocationCount] = Location;
		Subtitle30AnimationFlags[Subtitle30LocationCount] = false;
		Subtitle30LocationCount++;
	}
	public void setSubtitle31Area(LinearLayout Subtitle31TextArea){
		Subtitle31TextAreas[Subtitle31AreaCount] = Subtitle31TextArea;
		Subtitle31AreaCount++;
	}
	public void setSubtitle31Location(int Location){
		Subtitle31ScrollAnimations[Subtitle31LocationCount] = Location;
		Subtitle31AnimationFlags[Subtitle31LocationCount] = false;
		Subtitle31LocationCount++;
	}
	public void setSubtitle32Area(LinearLayout Subtitle32TextArea){
		Subtitle32TextAreas[Subtitle32AreaCount] = Subtitle32TextArea;
		Subtitle32AreaCount++;
	}
	public void setSubtitle32Location(int Location){
		Subtitle32ScrollAnimations[Subtitle32LocationCount] = Location;
		Subtitle32AnimationFlags[Subtitle32LocationCount] = false;
		Subtitle32LocationCount++;
	}
	public void setSubtitle33Area(LinearLayout Subtitle33TextArea){
		Subtitle33TextAreas[Subtitle33AreaCount] = Subtitle33TextArea;
		Subtitle33AreaCount++;
	}
	public void setSubtitle33Location(int Location){
		Subtitle33ScrollAnimations[Subtitle33LocationCount] = Location;
		Subtitle33AnimationFlags[Subtitle33LocationCount] = false;
		Subtitle33LocationCount++;
	}
	/**
	 * This follows the same pre-Area ordering as the Subtitle25 value setters, using
	 * Subtitle33AreaCount as the index.
	 */
	public void setSubtitle33TextValue1(TextView Subtitle33TextValue){
		this.Subtitle33TextValue1[Subtitle33AreaCount] = Subtitle33TextValue;
	}
	public void setSubtitle33TextValue2(TextView Subtitle33TextValue){
		this.Subtitle33TextValue2[Subtitle33AreaCount] = Subtitle33TextValue;
	}
	public void setSubtitle33TextValue3(TextView Subtitle33TextValue){
		this.Subtitle33TextValue3[Subtitle33AreaCount] = Subtitle33TextValue;
	}
	public void setSubtitle33ValuePreview(ImageView ImageValue){
		Subtitle33ValuePreview[Subtitle33AreaCount] = ImageValue;
	}
	public void setSubtitle34Area(LinearLayout Subtitle34TextArea){
		Subtitle34TextAreas[Subtitle34AreaCount] = Subtitle34TextArea;
		Subtitle34AreaCount++;
	}
	public void setSubtitle34Location(int Location){
		Subtitle34ScrollAnimations[Subtitle34LocationCount] = Location;
		Subtitle34AnimationFlags[Subtitle34LocationCount] = false;
		Subtitle34LocationCount++;
	}
	/**
	 * It uses the same pattern again, indexed by Subtitle34AreaCount, which only setSubtitle34Area
	 * advances.
	 */
	public void setSubtitle34TextValue1(TextView Subtitle34TextValue){
		this.Subtitle34TextValue1[Subtitle34AreaCount] = Subtitle34TextValue;
	}
	public void setSubtitle34TextValue2(TextView Subtitle34TextValue){
		this.Subtitle34TextValue2[Subtitle34AreaCount] = Subtitle34TextValue;
	}
	public void setSubtitle34TextValue3(TextView Subtitle34TextValue){
		this.Subtitle34TextValue3[Subtitle34AreaCount] = Subtitle34TextValue;
	}
	public void setSubtitle34ValuePreview(ImageView ImageValue){
		Subtitle34ValuePreview[Subtitle34AreaCount] = ImageValue;
	}
	public void setSubtitle35Area(LinearLayout Subtitle35TextArea){
		Subtitle35TextAreas[Subtitle35AreaCount] = Subtitle35TextArea;
		Subtitle35AreaCount++;
	}
	public void setSubtitle35Location(int Location){
		Subtitle35ScrollAnimations[Subtitle35LocationCount] = Location;
		Subtitle35AnimationFlags[Subtitle35LocationCount] = false;
		Subtitle35LocationCount++;
	}
	public void setSubtitle36Area(LinearLayout Subtitle36TextArea){
		Subtitle36TextAreas[Subtitle36AreaCount] = Subtitle36TextArea;
		Subtitle36AreaCount++;
	}
	public void setSubtitle36Location(int Location){
		Subtitle36ScrollAnimations[Subtitle36LocationCount] = Location;
		Subtitle36AnimationFlags[Subtitle36LocationCount] = false;
		Subtitle36LocationCount++;
	}
	/**
	 * This and setSubtitle36ValuePreview both write at the slot the next setSubtitle36Area call
	 * will take.
	 */
	public void setSubtitle36ImageValue(ImageView ImageValue){
		Subtitle36ImageValue[Subtitle36AreaCount] = ImageValue;
	}
	public void setSubtitle36ValuePreview(ImageView ImageValue){
		Subtitle36ValuePreview[Subtitle36AreaCount] = ImageValue;
	}

	/**
	 * The superclass is called first so that ScrollView's own scroll handling runs before the
	 * bottom check.
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy){
		super.onScrollChanged(x, y, oldx, oldy);

		// ScrollView hosts a single child, and its height is the full scrollable content height.
		// The method returns null if nothing has been added yet, and in that case the check is
		// skipped.
		View view = getChildAt(0);
		if(scrollToBottomListener != null && view != null){
			// For example, a 800-pixel-tall view scrolled to y = 1150 over a 2000-pixel child with
			// a margin of 50 gives 1950 >= 1950, so the listener fires. It fires again on each
			// further scroll change while this still holds, not just once.
			if(getHeight() + y >= view.getHeight() - scrollBottomMargin){
				scrollToBottomListener.onScrollToBottom(this);
			}
		}
	}

	// スクロール終了時にイベントを受け取るインターフェイス
	public interface ScrollToBottomListener {
		/**
		 * Receives this ExScrollView, so one listener can serve several instances.
		 */
		void onScrollToBottom(ExScrollView view);
	}

	/**
	 * Plays a two-phase path on target and then hands target and five other views to
	 * Functions.StartAlphaAnimation. The method returns at once, and the later phases run from
	 * animation end callbacks on the UI thread.
	 */
	public static void StartPerson1Animation(Context context, final View target, final View katashiro, final View name, final View area1, final View shinen, final View area2){
		int Dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Converts dp-style distances to pixels. For example, 480 dpi gives 3.0, so 40*Density is
		// 120 pixels. Integer dpi is divided by a float, so no rounding happens.
		final float Density = Dpi/160f;

		// Passing true makes the set's children share one interpolator.
		AnimationSet animationset1 = new AnimationSet(true);
		AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

		alphaanimation.setDuration(800);
		// With INFINITE repeats and REVERSE mode, the alpha goes 0 to 1 and back every 800 ms for
		// as long as the set is running, which makes the view blink.
		alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
		alphaanimation.setRepeatMode(Animation.REVERSE);
		alphaanimation.setFillAfter(true);
		animationset1.addAnimation(alphaanimation);

		Animation arcanimation1;
		// ArcAnimation is assigned to an Animation and runs alongside the blink for 1500 ms.
		arcanimation1 = new ArcAnimation(0, 180, 0, 40*Density, 0, 0);
		arcanimation1.setDuration(1500);//アニメーション時間
		arcanimation1.setFillEnabled(true);
		arcanimation1.setFillAfter(true);
		// The next phase is chained from the arc's own listener rather than the set's, because the
		// set also contains the endlessly repeating alpha child.
		arcanimation1.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation){
			}
			public void onAnimationEnd(Animation animation){
				// View animations only change how target is drawn, not its properties. So the
				// translation is set here, before the second set starts. At 3.0 density, that is
				// 270 pixels right.
				target.setTranslationX(90*Density);
				target.setTranslationY(0);

				AnimationSet animationset2 = new AnimationSet(true);
				AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

				alphaanimation.setDuration(800);
				alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
				alphaanimation.setRepeatMode(Animation.REVERSE);
				alphaanimation.setFillAfter(true);
				animationset2.addAnimation(alphaanimation);

				Animation arcanimation2;
				// The second arc runs for 3000 ms. Starting animationset2 on target replaces
				// animationset1, which stops the first blink.
				arcanimation2 = new ArcAnimation(0, -360, 0, 60*Density, 0, 0);
				arcanimation2.setDuration(3000);//アニメーション時間
				arcanimation2.setFillAfter(true);
				arcanimation2.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation animation){
					}
					public void onAnimationEnd(Animation animation){
						// target is passed with 0f, 0f and zero numbers, while katashiro and name
						// get 1000, 0. The three area views get 1000, 1000. This happens only
						// after both arc phases have ended.
						Functions.StartAlphaAnimation(target, 0f, 0f, 0, 0);
						Functions.StartAlphaAnimation(katashiro, 0f, 1f, 1000, 0);
						Functions.StartAlphaAnimation(name, 0f, 1f, 1000, 0);
						Functions.StartAlphaAnimation(area1, 0f, 1f, 1000, 1000);
						Functions.StartAlphaAnimation(shinen, 0f, 1f, 1000, 1000);
						Functions.StartAlphaAnimation(area2, 0f, 1f, 1000, 1000);
					}
					public void onAnimationRepeat(Animation animation){
					}
				});
				animationset2.addAnimation(arcanimation2);
				target.startAnimation(animationset2);

			}
			public void onAnimationRepeat(Animation animation){
			}
		});
		// The arc is added after the alpha, and the set is started last, so the listener is
		// already attached when the animation begins.
		animationset1.addAnimation(arcanimation1);
		target.startAnimation(animationset1);
	}

	/**
	 * Plays mirrored paths on soul and soul2 at the same time, then passes the remaining views to
	 * Functions.StartAlphaAnimation. Only soul's chain carries the final callback, so the reveal
	 * is timed by soul's two phases of 3500 ms and 1500 ms.
	 */
	public static void StartPerson2Animation(Context context, final View soul, final View soul2, final View katashiro, final View katashiro2, final View name, final View name2, final View line, final View area1, final View hyoui, final View hyoui_value, final View area2, final View katashiro_soul){
		int Dpi = context.getResources().getDisplayMetrics().densityDpi;
		final float Density = Dpi/160f;

		{
			// This first block drives soul. Its arc values are the negatives of the second
			// block's, which drives soul2.
			AnimationSet animationset1 = new AnimationSet(true);
			AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

			alphaanimation.setDuration(800);
			alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
			alphaanimation.setRepeatMode(Animation.REVERSE);
			alphaanimation.setFillAfter(true);
			animationset1.addAnimation(alphaanimation);

			Animation arcanimation1;
			arcanimation1 = new ArcAnimation(0, 360, 0, 70*Density, 0, 0);
			arcanimation1.setDuration(3500);//アニメーション時間
			arcanimation1.setFillEnabled(true);
			arcanimation1.setFillAfter(true);
			arcanimation1.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation){
				}
				public void onAnimationEnd(Animation animation){
					// Only the vertical translation is reset before the second phase. Any
					// horizontal translation the view already has stays as it was.
					soul.setTranslationY(0);

					AnimationSet animationset2 = new AnimationSet(true);
					AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

					alphaanimation.setDuration(800);
					alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
					alphaanimation.setRepeatMode(Animation.REVERSE);
					alphaanimation.setFillAfter(true);
					animationset2.addAnimation(alphaanimation);

					Animation arcanimation2;
					// The second arc runs for 1500 ms. Starting this set on soul replaces the
					// first set and its blink.
					arcanimation2 = new ArcAnimation(0, -150, 0, -40*Density, 0, 0);
					arcanimation2.setDuration(1500);//アニメーション時間
					arcanimation2.setFillAfter(true);
					arcanimation2.setAnimationListener(new Animation.AnimationListener(){
						public void onAnimationStart(Animation animation){
						}
						public void onAnimationEnd(Animation animation){
							// soul and soul2 are passed 0f, 0f with zero numbers, while every
							// other view is passed 0f, 1f. Their last two numbers range from 0 to
							// 2500.
							Functions.StartAlphaAnimation(soul, 0f, 0f, 0, 0);
							Functions.StartAlphaAnimation(katashiro, 0f, 1f, 1000, 0);
							Functions.StartAlphaAnimation(name, 0f, 1f, 1000, 0);
							Functions.StartAlphaAnimation(soul2, 0f, 0f, 0, 0);
							Functions.StartAlphaAnimation(katashiro2, 0f, 1f, 1000, 0);
							Functions.StartAlphaAnimation(name2, 0f, 1f, 1000, 0);
							Functions.StartAlphaAnimation(area2, 0f, 1f, 1000, 1000);
							Functions.StartAlphaAnimation(hyoui, 0f, 1f, 1000, 1000);
							Functions.StartAlphaAnimation(line, 0f, 1f, 1000, 0);
							// hyoui is passed here a second time, after the call above with
							// different timing values. Keep the order of the two calls if either
							// one changes.
							Functions.StartAlphaAnimation(hyoui, 0f, 1f, 500, 2000);
							Functions.StartAlphaAnimation(hyoui_value, 0f, 1f, 1000, 2500);
							Functions.StartAlphaAnimation(katashiro_soul, 0f, 1f, 1000, 1000);
							Functions.StartAlphaAnimation(area1, 0f, 1f, 1000, 2500);

						}
						public void onAnimationRepeat(Animation animation){
						}
					});
					animationset2.addAnimation(arcanimation2);
					soul.startAnimation(animationset2);

				}
				public void onAnimationRepeat(Animation animation){
				}
			});
			animationset1.addAnimation(arcanimation1);
			soul.startAnimation(animationset1);
		}

		{
			// This second block is started right after the first, with no callback between them,
			// so both souls move at once with equal phase lengths.
			AnimationSet animationset2 = new AnimationSet(true);
			AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

			alphaanimation.setDuration(800);
			alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
			alphaanimation.setRepeatMode(Animation.REVERSE);
			alphaanimation.setFillAfter(true);
			animationset2.addAnimation(alphaanimation);

			Animation arcanimation2;
			arcanimation2 = new ArcAnimation(0, -360, 0, -70*Density, 0, 0);
			arcanimation2.setDuration(3500);//アニメーション時間
			arcanimation2.setFillEnabled(true);
			arcanimation2.setFillAfter(true);
			arcanimation2.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation){
				}
				public void onAnimationEnd(Animation animation){
					// Like soul, only the vertical translation is reset before soul2's second
					// phase.
					soul2.setTranslationY(0);

					AnimationSet animationset2 = new AnimationSet(true);
					AlphaAnimation alphaanimation = new AlphaAnimation(0f, 1f);

					alphaanimation.setDuration(800);
					alphaanimation.setRepeatCount(Animation.INFINITE); //繰り返し
					alphaanimation.setRepeatMode(Animation.REVERSE);
					alphaanimation.setFillAfter(true);
					animationset2.addAnimation(alphaanimation);

					Animation arcanimation2;
					// This arc has no listener, so soul2's chain ends here. The view keeps
					// blinking until another animation replaces this set.
					arcanimation2 = new ArcAnimation(0, 150, 0, 40*Density, 0, 0);
					arcanimation2.setDuration(1500);//アニメーション時間
					arcanimation2.setFillAfter(true);

					animationset2.addAnimation(arcanimation2);
					soul2.startAnimation(animationset2);

				}
				public void onAnimationRepeat(Animation animation){
				}
			});
			// The arc is added after the alpha, as in the first block, and the set is then started
			// on soul2.
			animationset2.addAnimation(arcanimation2);
			soul2.startAnimation(animationset2);
		}
	}
}
