package com.mivorio.dev128364.app319852;

/** Website188449's downloads, handed to an app that can view them. */
final class Website188449DownloadListener extends SiteDownloadListener {

	Website188449DownloadListener(Website188449 activity) {
		super(activity);
	}
}
