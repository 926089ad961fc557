package com.belbetra.cm.ui.webbrowser;

/**
 * The web browser opened from detail and service screens (a partner's booking page, a house
 * listing, the service and activity pages); the same page and buttons as CldWebBrowser.
 */
public class CldModeWebBrowse extends CldWebBrowser {
}
