package com.mivorio.dev128364.app319852;

/** Website188447's downloads, handed to an app that can view them. */
final class Website188447DownloadListener extends SiteDownloadListener {

	Website188447DownloadListener(Website188447 activity) {
		super(activity);
	}
}
