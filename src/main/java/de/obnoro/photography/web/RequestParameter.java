package de.obnoro.photography.web;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the variables that are used to execute a web request.
 */
public class RequestParameter {
	/**
	 * The URL (url without any parameter, that have to specified in the POST parameter).
	 */
	private String				sURL;
	/**
	 * The data send to the web server for a POST request.
	 */
	private String				sPostData;
	/**
	 * The parser to work with the data received from the web server.
	 */
	private PageParser			parser;
	/**
	 * An optional filename to save information.
	 */
	private String				sFilename;
	/**
	 * Holds additional header values for the request.
	 */
	private Map<String, String>	additionalHeaderValues;
	/**
	 * True if a SSL socket factory shall be used for the request.
	 */
	private boolean				bUseSSLSocketFactory			= false;
	/**
	 * True, if the <code>sPostData</code> shall be added behind the <code>sURL</code> as a parameters.
	 */
	private boolean				bShowURLParameter				= true;
	/**
	 * Optional separator for multipart content.
	 */
	private String				sMultipartBoundary;
	/**
	 * The referer information.
	 */
	private String				sReferer;
	/**
	 * The content type for the request.
	 */
	private String				sContentType;

	/**
	 * Empty constructor.
	 */
	public RequestParameter() {
	}

	/**
	 * Constructor with URL, POST data, parser and optional filename.
	 *
	 * @param sURL
	 *            The URL (url without any parameter, that have to specified in the POST parameter)
	 * @param sPostData
	 *            The data send to the web server for a POST request
	 * @param parser
	 *            The parser to work with the data received from the web server.
	 * @param sFilename
	 *            An optional filename to save information.
	 */
	public RequestParameter(String sURL, String sPostData, PageParser parser, String sFilename) {
		this.sURL = sURL;
		this.sPostData = sPostData;
		this.parser = parser;
		this.sFilename = sFilename;
	}

	/**
	 * Return the {@link #sURL} value.
	 *
	 * @return the {@link #sURL} value.
	 */
	public String getURL() {
		return sURL;
	}

	/**
	 * Set the {@link #sURL} value.
	 *
	 * @param sURL
	 *            The new {@link #sURL} value.
	 */
	public void setURL(String sURL) {
		this.sURL = sURL;
	}

	/**
	 * Return the {@link #sPostData} value.
	 *
	 * @return the {@link #sPostData} value.
	 */
	public String getPostData() {
		return sPostData;
	}

	/**
	 * Set the {@link #sPostData} value.
	 *
	 * @param sPostData
	 *            The new {@link #sPostData} value.
	 */
	public void setPostData(String sPostData) {
		this.sPostData = sPostData;
	}

	/**
	 * Return the {@link #parser} value.
	 *
	 * @return the {@link #parser} value.
	 */
	public PageParser getParser() {
		return parser;
	}

	/**
	 * Set the {@link #parser} value.
	 *
	 * @param parser
	 *            The new {@link #parser} value.
	 */
	public void setParser(PageParser parser) {
		this.parser = parser;
	}

	/**
	 * Return the {@link #sFilename} value.
	 *
	 * @return the {@link #sFilename} value.
	 */
	public String getFilename() {
		return sFilename;
	}

	/**
	 * Set the {@link #sFilename} value.
	 *
	 * @param sFilename
	 *            The new {@link #sFilename} value.
	 */
	public void setFilename(String sFilename) {
		this.sFilename = sFilename;
	}

	/**
	 * Return the {@link #additionalHeaderValues} value.
	 *
	 * @return the {@link #additionalHeaderValues} value.
	 */
	public Map<String, String> getAdditionalHeaderValues() {
		return additionalHeaderValues;
	}

	/**
	 * Set the {@link #additionalHeaderValues} value.
	 *
	 * @param additionalHeaderValues
	 *            The new {@link #additionalHeaderValues} value.
	 */
	public void setAdditionalHeaderValues(Map<String, String> additionalHeaderValues) {
		this.additionalHeaderValues = additionalHeaderValues;
	}

	/**
	 * Add/set an additional header value for a request.
	 *
	 * @param sKey
	 *            The key of the header value.
	 * @param sValue
	 *            The value of the header element.
	 */
	public void addAdditionalHeaderValue(String sKey, String sValue) {
		if (additionalHeaderValues == null) {
			additionalHeaderValues = new HashMap<>();
		}
		additionalHeaderValues.put(sKey, sValue);
	}

	/**
	 * Return the {@link #bShowURLParameter} value.
	 *
	 * @return the {@link #bShowURLParameter} value.
	 */
	public boolean isShowURLParameter() {
		return bShowURLParameter;
	}

	/**
	 * Set the {@link #bShowURLParameter} value.
	 *
	 * @param bShowURLParameter
	 *            The new {@link #bShowURLParameter} value.
	 */
	public void setShowURLParameter(boolean bShowURLParameter) {
		this.bShowURLParameter = bShowURLParameter;
	}

	/**
	 * Return the {@link #bUseSSLSocketFactory} value.
	 *
	 * @return the {@link #bUseSSLSocketFactory} value.
	 */
	public boolean isUseSSLSocketFactory() {
		return bUseSSLSocketFactory;
	}

	/**
	 * Set the {@link #bUseSSLSocketFactory} value.
	 *
	 * @param bUseSSLSocketFactory
	 *            The new {@link #bUseSSLSocketFactory} value.
	 */
	public void setUseSSLSocketFactory(boolean bUseSSLSocketFactory) {
		this.bUseSSLSocketFactory = bUseSSLSocketFactory;
	}

	/**
	 * Set the Ajax request flag in the header.
	 *
	 * @param bAjaxRequest
	 *            True if an Ajax request shall be set.
	 */
	public void setAjaxRequest(boolean bAjaxRequest) {
		if (bAjaxRequest)
			addAdditionalHeaderValue("X-Requested-With", "XMLHttpRequest");
		else if (additionalHeaderValues != null)
			additionalHeaderValues.remove("X-Requested-With");
	}

	/**
	 * Return the {@link #sMultipartBoundary} value.
	 *
	 * @return the {@link #sMultipartBoundary} value.
	 */
	public String getMultipartBoundary() {
		return sMultipartBoundary;
	}

	/**
	 * Set the {@link #sMultipartBoundary} value.
	 *
	 * @param sMultipartBoundary
	 *            The new {@link #sMultipartBoundary} value.
	 */
	public void setMultipartBoundary(String sMultipartBoundary) {
		this.sMultipartBoundary = sMultipartBoundary;
	}

	/**
	 * Return the {@link #sReferer} value.
	 *
	 * @return the {@link #sReferer} value.
	 */
	public String getReferer() {
		return sReferer;
	}

	/**
	 * Set the {@link #sReferer} value.
	 *
	 * @param sReferer
	 *            The new {@link #sReferer} value.
	 */
	public void setReferer(String sReferer) {
		this.sReferer = sReferer;
	}

	/**
	 * Return the {@link #sContentType} value.
	 *
	 * @return the {@link #sContentType} value.
	 */
	public String getContentType() {
		return sContentType;
	}

	/**
	 * Set the {@link #sContentType} value.
	 *
	 * @param sContentType
	 *            The new {@link #sContentType} value.
	 */
	public void setContentType(String sContentType) {
		this.sContentType = sContentType;
	}
}
