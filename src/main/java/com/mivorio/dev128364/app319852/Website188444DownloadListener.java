package com.mivorio.dev128364.app319852;

/** Website188444's downloads, handed to an app that can view them. */
final class Website188444DownloadListener extends SiteDownloadListener {

	Website188444DownloadListener(Website188444 activity) {
		super(activity);
	}
}
