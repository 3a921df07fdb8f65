/*
 * Draws a vehicle's recorded route on a Google Map and plays it back by moving a car marker from
 * point to point, kept in step with a seek bar and two text views. drawDirections turns the route
 * into points, draws speed-coloured polyline segments and the start, end, signal, stop and
 * direction markers, builds one timestamp per step and starts playback. animateMarker runs a
 * single animator step toward the point at valueAnimation, and the listener's onAnimationEnd
 * advances that index and calls animateMarker again, so playback is a chain of steps that stops
 * after the last point. Seek bar handlers detach the running step, jump the marker and restart the
 * chain, and removePolyline stops everything and clears the map.
 */
package com.peltafen.gpsapp.gpslibs.home.route;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.map.LatLngInterpolator;
import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.base.map.MarkerAnimation;
import com.peltafen.gpsapp.base.map.SphericalUtil;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.DirectionPoint;
import com.peltafen.gpsapp.model.GSMPoint;
import com.peltafen.gpsapp.model.StopPoint;
import com.peltafen.gpsapp.model.TimePointOnRoute;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.model.VelocityPoint;
import com.peltafen.gpsapp.protocol.http.vehicle.GetRouteHistoryHandler;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedDoubleTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the seek bar listener and as the marker and map click listener for the route screen, all
 * sharing the playback index valueAnimation.
 */
public class RouteHistoryDirections implements SeekBar.OnSeekBarChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

	private GoogleMap mGoogleMap;
	private MapManager mMapManager;
	/**
	 * The same index is used into model.velocityPoints and timePoints, so those lists must have at
	 * least as many entries as there are points.
	 */
	private ArrayList<LatLng> points;//Toa do ban dau
	private Marker markerCar;
	private SeekBar seekBar;
	private ImageView btnOption;
	private ExtendedDoubleTextView totalDateTime, velocityOnTime;


	private int widthLine;

	private int colorStop;
	private int colorNormal;
	private int colorHighSpeed;
	private int colorSpeeding;
	private int colorNosignal;

	/**
	 * Upper speed limits for the stop, normal and high-speed colour bands in getColorPolyline,
	 * read from the company config.
	 */
	private int velocityGray;
	private int velocityBlue;
	private int velocityOrange;

	private GetRouteHistoryHandler.GetRouteHistoryReponseModel model;

	/**
	 * The marker last clicked, kept so a map click can hide its info window.
	 */
	private Marker markerStopView;

	/**
	 * One absolute time per step, built cumulatively in drawDirections and read by the step
	 * listener and the seek handler.
	 */
	private ArrayList<TimePointOnRoute> timePoints;

	private MainActivity main;

	/**
	 * Registers this object on the map for marker and map clicks and reads the colours and speed
	 * limits once, so these values do not change while it exists.
	 */
	RouteHistoryDirections(MainActivity main) {
		this.main = main;

		mMapManager = this.main.getMapManager();
		this.mGoogleMap = mMapManager.googleMap;
		mGoogleMap.setOnMarkerClickListener(this);
		mGoogleMap.setOnMapClickListener(this);

		widthLine = this.main.getDimension(R.dimen.map_directions_width);

		colorStop = ContextCompat.getColor(this.main, R.color.stop_color);
		colorNormal = ContextCompat.getColor(this.main, R.color.normal_color);
		colorHighSpeed = ContextCompat.getColor(this.main, R.color.high_speed_color);
		colorSpeeding = ContextCompat.getColor(this.main, R.color.speeding_color);
		colorNosignal = ContextCompat.getColor(this.main, R.color.nosignal_color);

		this.velocityGray = this.main.getLoginUser().companyConfig.defaultMaxVelocityGray;
		this.velocityBlue = this.main.getLoginUser().companyConfig.defaultMaxVelocityBlue;
		this.velocityOrange = this.main.getLoginUser().companyConfig.defaultMaxVelocityOrange;
	}

	void drawDirections(VehicleOnline carInfo, GetRouteHistoryHandler.GetRouteHistoryReponseModel model,
			SeekBar seekBar,
			ExtendedDoubleTextView totalDateTime, ExtendedDoubleTextView velocityOnTime,
			ImageView btnOption) {
		this.model = model;

		this.totalDateTime = totalDateTime;
		this.velocityOnTime = velocityOnTime;

		this.seekBar = seekBar;
		this.btnOption = btnOption;

		// On a second call the earlier points and times are dropped and playback restarts at index
		// 0.
		if (this.points != null) {
			this.points.clear();

			valueAnimation = 0;

			if(this.timePoints != null) {
				this.timePoints.clear();
			}
		}

		this.points = Utils.decodePoly(this.model.directionDetail);

		if (this.points != null && this.points.size() > 0) {
			// A single point gets only the start marker and the car, with no polyline, timestamps,
			// seek bar setup or playback.
			if (this.points.size() == 1) {//danh sach toa do chi co 1 diem
				mMapManager.drawPointStart(this.points.get(0));

				markerCar = mMapManager.drawCarOnDiretion(this.points.get(0), carInfo.getMarkerResourceDirection());
			} else {
				mMapManager.zoomBoundCameraByLatLngs(this.points);

				// Must be set before animateMarker, which otherwise takes its stop branch and
				// shows the play icon.
				isMoveMarkerCar = true;

				drawPolyline();
				drawMarker();

				this.timePoints = new ArrayList<>();
				this.timePoints.clear();

				// Each time is the start time plus the running sum of addedTimes, so the first
				// entry already includes the first added time; startTime 1000 with added 5 and 7
				// gives 1005 and 1012. The listener multiplies these by 1000, treating them as
				// seconds.
				long preTime = this.model.timePoint.startTime;
				for(int i = 0; i < this.model.timePoint.addedTimes.size(); i++) {
					preTime += this.model.timePoint.addedTimes.get(i).addedTime;
					TimePointOnRoute timePoint = new TimePointOnRoute(preTime);

					this.timePoints.add(timePoint);
				}

				// Faces the car along the first leg before playback begins.
				float bearing = (float) MarkerAnimation.bearingBetweenLocations(this.points.get(0), this.points.get(1));
				markerCar = mMapManager.drawCarOnDiretion(this.points.get(0), carInfo.getMarkerResourceDirection());
				markerCar.setRotation(bearing);
				mMapManager.moveCameraNoAnim(this.points.get(0));

				this.btnOption.setImageResource(R.drawable.ic_tracking_pause);

				// Index 0 is the car's own position, so the first step does not move it but still
				// fires onAnimationStart to show the first time and speed.
				animateMarker();

				// A maximum of size minus 1 makes each progress value a point index.
				this.seekBar.setMax(this.points.size() - 1);
				this.seekBar.setProgress(0);
				this.seekBar.setOnSeekBarChangeListener(this);

				DialogWaitRequest.dismiss(this.main);
			}
		} else {
			ToastUtils.showToast(this.main, this.main.getResources().getString(R.string.route_sync_empty));
		}
	}

	/**
	 * Splits the route into runs of equal colour, where a run's colour comes from the speed at its
	 * start indices. With 4 points whose first three speeds map to A, A, B, this gives [0..2] in A
	 * and [2..3] in B, since neighbouring runs share their boundary point. Needs at least two
	 * points, or colorInfo is still null at the last index.
	 */
	private void drawPolyline() {
		List<ColorInfo> colorList = new ArrayList<>();
		ColorInfo colorInfo = null;

		// -1 marks that no run has been opened yet.
		int currentColor = -1;
		for (int i = 0; i <= this.points.size() -1; i++) {

			// The last point only closes the open run; its speed is not read.
			if(i >= this.points.size() - 1) {
				colorInfo.endIndex = this.points.size() - 1;
				colorInfo.color = currentColor;

				colorList.add(colorInfo);
			} else {
				int newColor = getColorPolyline(this.model.velocityPoints.get(i));

				if(currentColor == -1) {
					colorInfo = new ColorInfo();
					colorInfo.startIndex = 0;
					colorInfo.color = newColor;
				} else if(newColor != currentColor) {
					colorInfo.endIndex = i;
					colorList.add(colorInfo);

					colorInfo = new ColorInfo();
					colorInfo.startIndex = i;
					colorInfo.color = newColor;
				}

				currentColor = newColor;
			}
		}

		this.addDrawPolyline(colorList);
	}

	/**
	 * The first band whose limit the speed does not exceed wins, which assumes gray ≤ blue ≤
	 * orange. With limits 5, 60 and 80, speeds 3, 50, 70 and 90 give stop, normal, high-speed and
	 * speeding.
	 */
	private int getColorPolyline(VelocityPoint velocityPoint) {
		int color = colorNosignal;

		if(velocityPoint.velocityPoint <= velocityGray) {
			color = colorStop;
		} else if(velocityPoint.velocityPoint <= velocityBlue) {
			color = colorNormal;
		} else if(velocityPoint.velocityPoint <= velocityOrange) {
			color = colorHighSpeed;
		} else if(velocityPoint.velocityPoint > velocityOrange) {
			color = colorSpeeding;
		}

		return color;
	}

	/**
	 * Each run becomes its own polyline, with endIndex inclusive.
	 */
	private void addDrawPolyline(List<ColorInfo> colorList) {
		for (int i = 0; i < colorList.size(); i++) {
			ColorInfo colorInfo = colorList.get(i);

			PolylineOptions rectLineOptions = new PolylineOptions();
			rectLineOptions.width(widthLine);
			rectLineOptions.color(colorInfo.color);
			List<LatLng> subPoints = new ArrayList<>();

			for (int j = colorInfo.startIndex; j <= colorInfo.endIndex; j++) {
				subPoints.add(this.points.get(j));
			}

			rectLineOptions.addAll(subPoints);
			mGoogleMap.addPolyline(rectLineOptions);
		}
	}

	private void drawMarker() {
		this.mMapManager.drawPointStart(this.points.get(0));
		this.mMapManager.drawPointEnd(this.points.get(this.points.size() - 1));

		// GSM and stop point fields are indices into points, not coordinates.
		for (GSMPoint gsm : this.model.gsmPointList) {
			this.mMapManager.drawLostGSM(this.points.get(gsm.startPoint));
			this.mMapManager.drawReceivedGSM(this.points.get(gsm.endPoint));
		}

		for (StopPoint stoPoint : this.model.stopPointList) {
			this.mMapManager.drawStopPoint(this.points.get(stoPoint.startIndex), stoPoint.startTime, stoPoint.duration);
		}

		drawDiretionMarker();
	}

	/**
	 * Builds one direction point per leg between consecutive points, then picks legs that get a
	 * direction marker.
	 */
	private void drawDiretionMarker() {
		List<DirectionPoint> directionPoints = new ArrayList<>();

		for(int i = 0; i < this.points.size() - 1; i++) {
			DirectionPoint directionPoint = new DirectionPoint();
			directionPoint = directionPoint.initDirectionPoint(this.points.get(i), this.points.get(i + 1));

			directionPoints.add(directionPoint);
		}

		// A direction marker is drawn when the route turns more than 30 degrees or after 1200 m
		int j = 0;
		for(int i = 0; i < directionPoints.size() - 1; i++) {
			// Folds the turn to 0–180 degrees: directions 350 and 10 give 340, folded to 20.
			float rotate = Math.abs(directionPoints.get(i).direction - directionPoints.get(i + 1).direction) % 360;
			if(rotate > 180) {
				rotate = 360 - rotate;
			}

			// Distance is measured from the last marked leg j, not from leg i, so long straight
			// stretches still get markers.
			float distance = (float) SphericalUtil.computeDistanceBetween(directionPoints.get(j).position, directionPoints.get(i + 1).position);
			if((rotate > 30) || (distance > 1200)) {
				//Danh dau diem bat dau
				directionPoints.get(j).drawMarkerDirection(mMapManager);

				j = i + 1;
			}
		}
	}

	/**
	 * Index of the point the current or next step moves to, shared by the step listener and the
	 * seek bar handlers.
	 */
	private int valueAnimation = 0;

	protected void removePolyline() {
		valueAnimation = 0;

		if (markerCar != null) {
			markerCar.remove();
		}
		// Listeners are removed before cancel() and end() so stopping the animator does not run
		// onAnimationEnd and start the next step.
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
			animator.end();
		}
		// GoogleMap.clear removes every polyline and marker added here, including the start, end
		// and stop markers.
		mGoogleMap.clear();
	}

	/**
	 * Runs one step per call; the listener's onAnimationEnd continues the chain. A false flag ends
	 * it the same way as passing the last index, showing the play icon and resetting the index to
	 * 0, so the next start begins at the route's start.
	 */
	protected void animateMarker() {
		if (points != null && points.size() > 1) {
			try {
				if (isMoveMarkerCar && valueAnimation <= (points.size() - 1)) {
					// With one value, ObjectAnimator reads the start from the marker's current
					// position through the property, so each step starts where the marker is.
					animator = ObjectAnimator.ofObject(markerCar, property, typeEvaluator,
							points.get(valueAnimation));
					animator.setInterpolator(interpolator);
					animator.setDuration(timeDurationMarker);
					animator.addListener(listener);

					animator.start();
				} else {
					isMoveMarkerCar = false;

					btnOption.setImageResource(R.drawable.ic_tracking_play);

					valueAnimation = 0;
					isMoveMarkerCar = false;
				}
			} catch (Exception ex) {
				LogFile.e(ex + "");
			}
		}
	}

	/**
	 * Fits the camera to the whole route, not to the car's position.
	 */
	protected void moveCameraToMarkerCar() {
		if (points != null && points.size() > 0) {
			mMapManager.zoomBoundCameraByLatLngs(points);
		}
	}

	/**
	 * True while playback should go on after each step ends.
	 */
	boolean isMoveMarkerCar = false;
	ObjectAnimator animator;
	static final int TIME_DURATION_DEFAULT = 600;
	private final Interpolator interpolator = new LinearInterpolator();
	/**
	 * Resolves to Marker's getPosition and setPosition, which the animator calls on each frame.
	 */
	private final Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
	/**
	 * Step length in milliseconds, also used for the camera pan and the marker rotation.
	 */
	int timeDurationMarker = 300;
	private final TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
		@Override
		public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
			return new LatLngInterpolator.Spherical().interpolate(fraction, startValue, endValue);
		}
	};

	private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			// Seconds become milliseconds and the cached delta time is subtracted before
			// formatting.
			totalDateTime.setLeftText(Utils.formatTimeDate(timePoints.get(valueAnimation).startTime * 1000L - SharedCache.getDeltaTime(), Setting.get().getLocale()));
			velocityOnTime.setText(Utils.formatTimeHouse(timePoints.get(valueAnimation).startTime * 1000L - SharedCache.getDeltaTime()), "" + (int) model.velocityPoints.get(valueAnimation).velocityPoint);
			velocityOnTime.setTextRightColor(getColorPolyline(model.velocityPoints.get(valueAnimation)));

			LatLng endPosition = points.get(valueAnimation);

			// The bearing runs from where the step starts to its target.
			float bearing = (float) MarkerAnimation.bearingBetweenLocations(markerCar.getPosition(), endPosition);
			MarkerAnimation.rotateMarker(interpolator, markerCar, bearing, timeDurationMarker - 1 );
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// A progress set from code reaches onProgressChanged with fromUser false, which
			// returns at once, so this does not count as a seek.
			seekBar.setProgress(valueAnimation);
			mMapManager.moveCenterCamera(points.get(valueAnimation), timeDurationMarker);
			// When this reaches points.size(), the next animateMarker call stops playback.
			valueAnimation++;

			animateMarker();
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	};

	/**
	 * A user seek jumps the car to the chosen point and marks playback as running, so releasing
	 * the bar resumes from there.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser == false) return;

		this.valueAnimation = progress;
		if(animator != null) {
			// Without listeners the running step can no longer advance the index or start the next
			// step.
			animator.removeAllListeners();
		}

		totalDateTime.setLeftText(Utils.formatTimeDate(timePoints.get(valueAnimation).startTime * 1000L - SharedCache.getDeltaTime(), Setting.get().getLocale()));
		velocityOnTime.setText(Utils.formatTimeHouse(timePoints.get(valueAnimation).startTime * 1000L - SharedCache.getDeltaTime()), "" + (int) model.velocityPoints.get(valueAnimation).velocityPoint);
		velocityOnTime.setTextRightColor(getColorPolyline(model.velocityPoints.get(valueAnimation)));

		LatLng endPosition = points.get(valueAnimation);

		float bearing = (float) MarkerAnimation.bearingBetweenLocations(markerCar.getPosition(), endPosition);

		// Rotation and position are set at once, without animation.
		markerCar.setRotation(bearing);
		markerCar.setPosition(endPosition);

		isMoveMarkerCar = true;

		btnOption.setImageResource(R.drawable.ic_tracking_pause);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only a seek that moved the bar detached the running step in onProgressChanged; a tap on
		// the thumb leaves playback, or the pause, as it was.
		if (isMoveMarkerCar && (animator == null || animator.getListeners() == null)) {
			animateMarker();
		}
	}

	/**
	 * Returning true consumes the click, so only the info window shown here appears; this applies
	 * to every marker on the map, including the car.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		this.markerStopView = marker;
		this.markerStopView.showInfoWindow();

		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if(this.markerStopView != null && this.markerStopView.isInfoWindowShown() == true) {
			this.markerStopView.hideInfoWindow();
		}
	}

	/**
	 * An inclusive range of point indices with one polyline colour.
	 */
	private class ColorInfo {
		private int startIndex;
		private int endIndex;
		private int color;
	}
}
