package com.welvitia.service.update;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Update entry the platform returns for one publication: the published version, where to get it,
 * when it was published, its release notes and whether an update is flagged.
 */
public class UpdateInfo {

	@SerializedName("ean")
	private String ean;

	@SerializedName("version")
	private String version;

	@SerializedName("url")
	private String url;

	@SerializedName("date")
	private Date date;

	@SerializedName("infos")
	private String infos;

	@SerializedName("hasUpdate")
	private boolean hasUpdate;

	public String getEan() {
		return ean;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public Date getDate() {
		return date;
	}

	public String getInfos() {
		return infos;
	}

	public boolean hasUpdate() {
		return hasUpdate;
	}
}
