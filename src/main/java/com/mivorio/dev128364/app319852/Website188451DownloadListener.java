package com.mivorio.dev128364.app319852;

/** Website188451's downloads, handed to an app that can view them. */
final class Website188451DownloadListener extends SiteDownloadListener {

	Website188451DownloadListener(Website188451 activity) {
		super(activity);
	}
}
