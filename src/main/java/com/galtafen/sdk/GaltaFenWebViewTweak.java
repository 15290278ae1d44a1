/*
 * Prepares a WebView for offer pages and routes its navigation through a client that intercepts
 * special URLs. tweak turns on JavaScript, window opening and plugins, disables zoom, and installs
 * GaltaFenWebViewListener. The listener shows and hides an optional progress bar around page loads
 * and forwards each callback to an optional inner client. Each URL load is sorted three ways:
 * command URLs go to the CommandListener through the view's message queue, internal URLs load in
 * place, and anything else is offered to the inner client and otherwise launched as an external
 * VIEW intent.
 */
package com.galtafen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.regex.Matcher;

final class GaltaFenWebViewTweak {

	private static final String TAG = "GaltaFen";

	@SuppressLint("SetJavaScriptEnabled")
	/**
	 * This method alters the settings of a web view so that it behaves better
	 * in the app environment. For example, JavaScript is switched on.
	 *
	 * @param webView
	 *            The web view to modify.
	 * @param innerWvc
	 *            You can pass in your own web view client if you need that.
	 *            That way you can supply any amount of client features and
	 *            still use the features that we implemented. If you pass
	 *            <code>null</code>, this function will use a default web view
	 *            client.
	 * @param progressView
	 *            A progress view to show while the web wiew loads.
	 * @param cmdListener
	 *            This is supposed to catch the command sent in the URL while the
	 *            process described in
	 *            {@link GaltaFenConst#INTERNAL_COMMAND_PATTERN}.
	 * @param verbose
	 * 			  Whether to print more messages in LogCat or not.
	 */
	public static void tweak(WebView webView, WebViewClient innerWvc, ProgressBar progressView, CommandListener cmdListener, boolean verbose) {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setSupportZoom(false);
		// Enable plugins for this offer
		ws.setPluginState(PluginState.ON);

		// Assign the listener that catches internal commands and redirects.
		webView.setWebViewClient(new GaltaFenWebViewListener(innerWvc, progressView, cmdListener, verbose));

		webView.setWebChromeClient(new WebChromeClient());

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Wraps an optional inner client. Every callback does its own work first and then forwards, so
	 * the inner client sees the same events after the progress bar and visibility have been
	 * updated.
	 */
	static class GaltaFenWebViewListener extends WebViewClient {

		/**
		 * May be null; every callback checks for that before forwarding.
		 */
		private final WebViewClient innerWVC;
		private final ProgressBar progressBar;
		final CommandListener commandListener;
		final boolean verbose;

		public GaltaFenWebViewListener(WebViewClient innerWVC, ProgressBar progressView, CommandListener commandListener, boolean verbose) {
			super();
			this.innerWVC = innerWVC;
			this.progressBar = progressView;
			this.commandListener = commandListener;
			this.verbose = verbose;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (verbose)
				Log.v(TAG, "Loading: " + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				// Raises the spinner above its siblings so the loading page does not cover it.
				progressBar.bringToFront();
			}
			if (innerWVC != null)
				innerWVC.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			// Restores the view after shouldOverrideUrlLoading hid it while launching an external
			// app; any finished page makes it visible again.
			view.setVisibility(View.VISIBLE);
			if (innerWVC != null)
				innerWVC.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors are always logged. The toast appears only when there is no inner client to
			// handle the error.
			Log.e(TAG, "Web Error: " + description);
			if (innerWVC != null)
				innerWVC.onReceivedError(view, errorCode, description, failingUrl);
			else
				Toast.makeText(view.getContext(), "Web Error: " + description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; only the internal-URL
			// branch lets it load.
			boolean overriding = true;

			Matcher m = GaltaFenConst.INTERNAL_COMMAND_PATTERN.matcher(url);
			// matches() requires the whole URL to fit the pattern, and group 1 carries the
			// command. If there is no listener, the command is dropped but the load is still
			// blocked.
			if (m.matches()) { // got a command from the page
				if (commandListener != null) {
					final String cmd = m.group(1);
					// hand the command over via the web view's message queue
					view.post(new Runnable() {
						@Override
						public void run() {
							if (verbose)
								Log.v(TAG, "Intercepted Command: " + cmd);
							commandListener.onCommand(cmd);
						}
					});
				}
			} else {
				m = GaltaFenConst.INTERNAL_URL_PATTERN.matcher(url);
				if (m.matches()) { // internal redirect
					if (verbose)
						Log.v(TAG, "Switching To: " + url);
					// Internal URLs are left for the WebView to load normally.
					overriding = false;
				} else {
					boolean processed = false;
					// allow the inner client to catch URLs first
					if (innerWVC != null)
						processed = innerWVC.shouldOverrideUrlLoading(view, url);

					if (!processed) {
						// Try to guess an app offer and open Play Store to it.
						// Replace http://play.google.com/store/apps/ with market://
						String launchUrl = url.replaceFirst(
								"https?://play\\.google\\.com/store/apps/",
								"market://");
						if (verbose)
							Log.v(TAG, "Launching: " + launchUrl);
						// Hidden before the launch; onPageFinished makes it visible again.
						view.setVisibility(View.INVISIBLE); // hide the web view when app is started
						try {
							Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
							launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Leaving the component unset lets the system choose a handler from
							// the action, category and URI.
							launchIntent.setComponent(null);
							view.getContext().startActivity(launchIntent);
						} catch (Exception e) {
							e.printStackTrace();
							// A launch failure, such as no app handling the URI, is reported to
							// the user rather than thrown.
							GaltaFenUtils.showMessageDialog(view.getContext(), "Couldn't open the particular offer you chose. Please try another one.");
						}
					}
				}
			}

			return overriding;
		}
	}

	/**
	 * This listeners traps JavaScript or form code that is delivered via the
	 * web view. In order to work, you have to embed an invisible iframe into
	 * the landing page:
	 *
	 * <pre>
	 * &lt;html&gt;
	 * &lt;body&gt;
	 * &lt;script&gt;
	 * function check_form() {
	 * &nbsp;&nbsp;&nbsp;&nbsp;if (d = window.document.getElementById('frame_endpoint')) {
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;d.src = 'https://localhost/?javascript_code_here';
	 * &nbsp;&nbsp;&nbsp;&nbsp;}
	 * &nbsp;&nbsp;&nbsp;&nbsp;window.clearInterval(iid_check_form);
	 * }
	 * var iid_check_form = window.setInterval(check_form, 313);
	 * &lt;/script&gt;
	 * &lt;iframe id="frame_endpoint" src="about:blank" width="0" height="0" style="display: none"&gt;&lt;/iframe&gt;
	 * &lt;/body&gt;
	 * &lt;/html&gt;
	 * </pre>
	 */
	public interface CommandListener {
		/**
		 * This is called for every command sent from the landing page.
		 *
		 * @param cmd
		 *            The command taken from the intercepted URL.
		 */
		public void onCommand(String cmd);
	}

}
