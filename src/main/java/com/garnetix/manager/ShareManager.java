/*
 * Declares sharing to a named platform, with the result sent to a one-shot ThiredPlatFormHandler,
 * plus queries for which platform names are enabled. ShareRequest holds what is shared, and its
 * nested classes hold a pending request and a per-platform config.
 */
package com.garnetix.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享服务
 */
public interface ShareManager extends NotProguard {

	/**
	 * platformName picks the target, so it should be one that isPlatformEnabled accepts.
	 */
	void requestShare(Activity activity, String platformName, ShareRequest request, ThiredPlatFormHandler handler);

	/** 返回 可激活的分享服务平台名 */
	List<String> getEnabledPlatformNames();

	/** 判断 某个分享服务平台名 是否可激活 */
	boolean isPlatformEnabled(String platformName);

	/**
	 * A mutable bean for the shared content. Every field defaults to null.
	 */
	public class ShareRequest implements NotProguard {
		private String caption;
		private String description;
		private String targetLink;
		private String message;
		private String appName;
		private Bitmap pictureSource;

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getTargetLink() {
			return targetLink;
		}

		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		/**
		 * This class has no setter for pictureSource, so it stays null unless something assigns
		 * the field.
		 */
		public Bitmap getPictureSource() {
			return pictureSource;
		}

		/** The request being shared, read by the share screen. */
		public static class Holder {
			/**
			 * A single static slot for the whole process. Setting a new request overwrites any
			 * earlier one.
			 */
			public static ShareRequest pending;
		}

		/** A configured tracker or third platform: its name and its params. */
		public static class PlatformConfig {
			private String name;
			private Map<String, String> params = new HashMap<String, String>();

			public PlatformConfig(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}

			/**
			 * Returns the same field as getName.
			 */
			public String getTrackerName() {
				return name;
			}

			/**
			 * The live map is returned, so a config loader fills params in place and consumers see
			 * those same entries.
			 */
			public Map<String, String> getParams() {
				return params;
			}
		}
	}
}
