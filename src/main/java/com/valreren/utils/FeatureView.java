/*
 * Shows a rotating promotional banner inflated from a layout named in XML attributes, fills it
 * with app entries from AdAppsManager, and opens the market page on click. The constructor reads
 * the type, layout name and refresh interval, inflates the banner hidden, and registers with
 * AdAppsManager. A Handler drives the cycle: each refresh message turns the banner away with a 3D
 * rotation, binds the next entry, turns it back and schedules another message. refresh runs when
 * the window becomes visible and decides whether the banner shows at all, based on network state
 * and whether an entry could be bound.
 */
package com.valreren.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeatureView extends RelativeLayout {

	/**
	 * Package name of the last bound entry, shared by all instances.
	 */
	private static String lastProductId = null;
	private final String admobType = "admob";
	private final String defaultType = "default";
	private final String iconType = "icon";
	private AdAppItem adInfo = null;
	/**
	 * Counts constructed views; each instance takes the current count as its instanceId.
	 */
	private static int instanceCount = 0;
	public int instanceId = 0;
	private long lastRefreshTime = 0;
	private Context context = null;
	private TextView appNameView = null;
	private TextView descriptionView = null;
	private ImageView bannerImage = null;
	private Intent marketIntent = null;
	private RelativeLayout bannerLayout = null;
	private int refreshSeconds = 10;
	private String viewType = null;
	private String xmlName = null;
	/**
	 * The "what" code of refresh messages, so removeMessages cancels only these.
	 */
	private int refreshMessageId = 10001;

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are read under the namespace string "ad.bannerView". A missing type falls
		// back to default, and a missing refreshtime falls back to 10 seconds.
		this.viewType = attrs.getAttributeValue("ad.bannerView", "type");
		if (this.viewType == null)
			this.viewType = defaultType;
		this.xmlName = attrs.getAttributeValue("ad.bannerView", "xmlname");
		this.refreshSeconds = attrs.getAttributeIntValue("ad.bannerView",
				"refreshtime", 10);
		// The layout named by xmlname must resolve, since inflateBanner returns null on any
		// failure and the result is used directly.
		this.bannerLayout = inflateBanner(this.xmlName);
		this.bannerLayout.setVisibility(View.GONE);
		AdAppsManager.getInstance().registerView(this);
		this.instanceId = instanceCount;
		++instanceCount;
	}

	/**
	 * Resolves the layout and child ids by name at runtime with getIdentifier, inflates into this
	 * view and attaches a click handler. For icon, admob or any other non-default type the handler
	 * goes on the whole inflated layout; for the default type it goes on the child with id banner.
	 * Each handler opens the market intent only after an entry has been bound, and shows a toast
	 * if starting the activity fails.
	 */
	private RelativeLayout inflateBanner(String bannerXmlName) {
		RelativeLayout r = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			String packageName = context.getPackageName();
			int res = this.context.getResources().getIdentifier(bannerXmlName,
					"layout", packageName);
			// Inflating with this as root adds the layout as a child and returns this view, so r,
			// and later bannerLayout, is the FeatureView itself and its visibility hides the whole
			// view.
			r = (RelativeLayout) layoutInflater.inflate(res, this);
			final int idAppName = this.context.getResources().getIdentifier("banner_appname", "id",
							packageName);
			final int idDescription = this.context.getResources().getIdentifier("banner_description", "id",
							packageName);
			final int bannerId = this.context.getResources().getIdentifier("banner", "id",
					packageName);
			final int idBannerImage = this.context.getResources().getIdentifier("banner_image", "id",
					packageName);
			this.descriptionView = (TextView) r.findViewById(idAppName);
			this.appNameView = (TextView) r.findViewById(idDescription);
			this.bannerImage = (ImageView) r.findViewById(idBannerImage);
			if ((this.viewType != null) && (!this.viewType.equals(defaultType))) {
				if (this.viewType.equals(iconType)) {
					this.descriptionView = (TextView) r.findViewById(idAppName);
					this.appNameView = (TextView) r.findViewById(idDescription);
					r.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (FeatureView.this.marketIntent == null)
									return;

								if (FeatureView.this.adInfo == null)
									return;

								FeatureView.this.context
										.startActivity(FeatureView.this.marketIntent);
							} catch (Exception e) {

								Toast toast = Toast.makeText(
										FeatureView.this.context,
										"Market Not Work", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				} else if (this.viewType.equals(admobType)) {
					this.descriptionView = (TextView) r.findViewById(idAppName);
					this.appNameView = (TextView) r.findViewById(idDescription);
					r.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (FeatureView.this.marketIntent == null)
									return;

								if (FeatureView.this.adInfo == null)
									return;

								FeatureView.this.context
										.startActivity(FeatureView.this.marketIntent);
							} catch (Exception e) {

								Toast toast = Toast.makeText(
										FeatureView.this.context,
										"Market Not Work", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				} else if (this.viewType != null) {
					this.descriptionView = (TextView) r.findViewById(idAppName);
					this.appNameView = (TextView) r.findViewById(idDescription);
					r.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (FeatureView.this.marketIntent == null)
									return;

								if (FeatureView.this.adInfo == null)
									return;

								FeatureView.this.context
										.startActivity(FeatureView.this.marketIntent);
							} catch (Exception e) {

								Toast toast = Toast.makeText(
										FeatureView.this.context,
										"Market Not Work", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				}
			} else {
				((RelativeLayout) r.findViewById(bannerId))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (FeatureView.this.marketIntent == null)
										return;

									if (FeatureView.this.adInfo == null)
										return;

									FeatureView.this.context
											.startActivity(FeatureView.this.marketIntent);
								} catch (Exception e) {

									Toast toast = Toast.makeText(
											FeatureView.this.context,
											"Market Not Work", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						});
			}

		} catch (Exception e) {
			// Any failure in resolving or inflating is logged, and the method returns null.
			e.printStackTrace();
			r = null;
		}
		return r;
	}

	/**
	 * Created without a Looper argument, so it uses the constructing thread's Looper and runs its
	 * messages on that thread.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				long currentTime = SystemClock.uptimeMillis();
				// Allows at most one turn per interval: with refreshSeconds at 10, a message
				// arriving 9.5 s after the last turn only reschedules, while one arriving after
				// 10.2 s turns the banner.
				if (currentTime - FeatureView.this.lastRefreshTime > FeatureView.this.refreshSeconds * 1000) {
					FeatureView.this.lastRefreshTime = currentTime;
					if (FeatureView.this.bannerLayout.getVisibility() == View.VISIBLE) {
						if ((FeatureView.this.viewType == null)
								&& (!FeatureView.this.viewType.equals(admobType)))
							FeatureView.this.loadNextAd();

						// The first half turns from 0 to -90 degrees over 500 ms about the view
						// centre, leaving the banner edge-on; fillAfter holds that pose until the
						// end listener swaps the content.
						float centerX = getWidth() / 2.0F;
						float centerY = getHeight() / 2.0F;
						Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F,
								-90.0F, centerX, centerY);

						rotation.setDuration(500L);
						rotation.setFillAfter(true);
						rotation.setInterpolator(new DecelerateInterpolator());

						rotation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// The new entry is bound while the banner is edge-on, then the
								// second half turns from 90 back to 0 degrees.
								FeatureView.this.loadNextAd();
								float centerX = getWidth() / 2.0F;
								float centerY = getHeight() / 2.0F;
								Rotate3dAnimation rotation = new Rotate3dAnimation(
										90.0F, 0.0F, centerX, centerY);
								rotation.setDuration(500L);
								rotation.setFillAfter(true);
								rotation.setInterpolator(new DecelerateInterpolator());
								FeatureView.this.startAnimation(rotation);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
						FeatureView.this.startAnimation(rotation);
					}
				}
				// Reschedules even when nothing turned, which keeps the message loop going while
				// the view is shown.
				FeatureView.this.scheduleRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the next ad if the banner is on screen, then schedules the next
	 * refresh.
	 */
	private void loadNextAd() {
		// Binds only when the banner is visible and all its ancestors are shown; a null entry or a
		// failed bind leaves the old content in place.
		if (this.bannerLayout.getVisibility() == View.VISIBLE
				&& this.bannerLayout.isShown()) {
			this.adInfo = AdAppsManager.nextApp(this);

			if ((this.adInfo != null) && (bindAd(this.adInfo))) {
				this.bannerImage.setVisibility(View.VISIBLE);
			}
		}
		// Each call pushes the next refresh message back by a full interval.
		scheduleRefresh();
	}

	/**
	 * Copies the entry's bitmap and texts into the views and builds a market details intent from
	 * its package name. If any step throws, it returns false and the fields set before the failure
	 * stay updated.
	 */
	private boolean bindAd(AdAppItem info) {
		boolean result = false;
		if (info != null)
			try {
				this.bannerImage.setImageBitmap(info.bitmap);
				this.descriptionView.setText(info.appName);
				this.appNameView.setText(info.description);
				this.marketIntent = new Intent(Intent.ACTION_VIEW);
				this.marketIntent.setData(Uri
						.parse("market://details?id=" + info.packageName));
				lastProductId = info.packageName;
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}

	private void scheduleRefresh() {
		// Removing first keeps at most one refresh message pending, so repeated calls only push
		// the next refresh back by refreshSeconds.
		this.refreshHandler.removeMessages(this.refreshMessageId);
		this.refreshHandler
				.sendEmptyMessageDelayed(this.refreshMessageId, 1000L * this.refreshSeconds);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout passes happen often, and each one restarts the refresh countdown while the banner
		// is shown.
		if ((this.bannerLayout.getVisibility() == View.VISIBLE)
				&& (isShown())) {
			scheduleRefresh();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// A hidden window cancels pending refreshes; a visible window binds an entry and decides
		// the banner's visibility at once.
		if (visibility == View.GONE)
			this.refreshHandler.removeMessages(this.refreshMessageId);
		else if (visibility == View.VISIBLE) {
			refresh();
		}

		if (isShown())
			scheduleRefresh();
	}

	/**
	 * Shows the banner only when the network is connected, an entry is available and binds, and
	 * the window is visible, and hides it otherwise. It cancels pending refreshes but schedules
	 * none itself; callers such as onWindowVisibilityChanged do that.
	 */
	public final void refresh() {
		try {
			this.refreshHandler.removeMessages(this.refreshMessageId);
			if (AppUtils
					.isNetworkConnected(FeatureView.this.context)) {
				this.adInfo = AdAppsManager.nextApp(this);
				if ((this.adInfo != null) && (bindAd(this.adInfo))
						&& (getWindowVisibility() == View.VISIBLE)) {
					this.bannerLayout.setVisibility(View.VISIBLE);
					this.bannerImage.setVisibility(View.VISIBLE);
				} else {
					this.bannerLayout.setVisibility(View.GONE);
				}

			} else {
				this.bannerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
