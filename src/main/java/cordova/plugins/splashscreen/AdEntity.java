package cordova.plugins.splashscreen;

import org.json.JSONObject;

/**
 * One start-up ad, a row of appad_tbl in ataawapp.db: its id and name, the image's address (url)
 * and the downloaded file (path), the time it runs (startTime to endTime, epoch ms), the skip and
 * link buttons, the link it opens and how many seconds it shows (showTime).
 */
public class AdEntity {
	private String id;
	private String name;
	private String url;
	private String path;
	private Long startTime;
	private Long endTime;
	private String cancelBtn;
	private String linkBtn;
	private String link;
	private String showTime;
	private boolean downloaded;

	/** Takes the fields of the ad server's answer; the image's address is its downloadUrl. */
	public void toEntity(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		url = json.optString("downloadUrl");
		startTime = json.has("startTime") ? json.optLong("startTime") : null;
		endTime = json.has("endTime") ? json.optLong("endTime") : null;
		cancelBtn = json.optString("cancelBtn");
		linkBtn = json.optString("linkBtn");
		link = json.optString("link");
		showTime = json.optString("showTime");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public String getCancelBtn() {
		return cancelBtn;
	}

	public String getLinkBtn() {
		return linkBtn;
	}

	public String getLink() {
		return link;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
