package com.galvevio.model;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Built from a SIRI MonitoredVehicleJourney (one bus on its way to the stop) and also from a
 * PtSituationElement (a service alert). Each key is read on its own and an absent one becomes "",
 * so every getter gives "" rather than null whichever shape was given.
 * MonitoredVehicleJourney keys: PublishedLineName, DestinationName, ProgressRate, ProgressStatus,
 * OriginAimedDepartureTime, VehicleRef, and in MonitoredCall: StopPointName, ExpectedArrivalTime,
 * Extensions.Distances.PresentableDistance, Extensions.Capacities.EstimatedPassengerCount.
 * PtSituationElement key: Description.
 */
public class StopMonitoringModel {

	private String publishedLineName;
	private String destinationName;
	private String progressRate;
	private String progressStatus;
	private String originAimedDepartureTime;
	private String vehicleRef;
	private String stopPointName;
	private String expectedArrivalTime;
	private String presentableDistance;
	private String estimatedPassengerCount;
	private String description;

	public StopMonitoringModel(JSONObject objJson) {
		try {
			this.publishedLineName = objJson.getString("PublishedLineName");
		} catch (Exception e) {
			this.publishedLineName = "";
		}
		try {
			this.destinationName = objJson.getString("DestinationName");
		} catch (Exception e) {
			this.destinationName = "";
		}
		try {
			this.progressRate = objJson.getString("ProgressRate");
		} catch (Exception e) {
			this.progressRate = "";
		}
		try {
			this.progressStatus = objJson.getString("ProgressStatus");
		} catch (Exception e) {
			this.progressStatus = "";
		}
		try {
			this.originAimedDepartureTime = objJson.getString("OriginAimedDepartureTime");
		} catch (Exception e) {
			this.originAimedDepartureTime = "";
		}
		try {
			this.vehicleRef = objJson.getString("VehicleRef");
		} catch (Exception e) {
			this.vehicleRef = "";
		}
		try {
			this.stopPointName = objJson.getJSONObject("MonitoredCall").getString("StopPointName");
		} catch (Exception e) {
			this.stopPointName = "";
		}
		try {
			this.expectedArrivalTime = objJson.getJSONObject("MonitoredCall").getString("ExpectedArrivalTime");
		} catch (Exception e) {
			this.expectedArrivalTime = "";
		}
		try {
			this.presentableDistance = objJson.getJSONObject("MonitoredCall").getJSONObject("Extensions")
					.getJSONObject("Distances").getString("PresentableDistance");
		} catch (Exception e) {
			this.presentableDistance = "";
		}
		try {
			this.estimatedPassengerCount = objJson.getJSONObject("MonitoredCall").getJSONObject("Extensions")
					.getJSONObject("Capacities").getString("EstimatedPassengerCount");
		} catch (Exception e) {
			this.estimatedPassengerCount = "";
		}
		try {
			this.description = objJson.getString("Description");
		} catch (Exception e) {
			this.description = "";
		}
	}

	public String getPublishedLineName() {
		return publishedLineName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public String getProgressRate() {
		return progressRate;
	}

	public String getProgressStatus() {
		return progressStatus;
	}

	public String getOriginAimedDepartureTime() {
		return originAimedDepartureTime;
	}

	public String getVehicleRef() {
		return vehicleRef;
	}

	public String getStopPointName() {
		return stopPointName;
	}

	public String getExpectedArrivalTime() {
		return expectedArrivalTime;
	}

	public String getPresentableDistance() {
		return presentableDistance;
	}

	public String getEstimatedPassengerCount() {
		return estimatedPassengerCount;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Orders by PublishedLineName so that the arrivals of one line sit together; the sort is
	 * stable, so each line keeps the server's order.
	 */
	public static Comparator<StopMonitoringModel> ShortNameComparator = new Comparator<StopMonitoringModel>() {

		@Override
		public int compare(StopMonitoringModel s1, StopMonitoringModel s2) {
			return s1.getPublishedLineName().compareTo(s2.getPublishedLineName());
		}
	};
}
