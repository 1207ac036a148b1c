/*
 * Holds the data for one topic: its link, identifiers, title, HTML content and glossary entry
 * text, each behind a getter and setter. The two constructors fill different subsets of fields.
 * Ordering by title lets lists of topics be sorted alphabetically without regard to case.
 */
package com.selnenia.action.tasks;

public class TopicNodeDetails implements Comparable<TopicNodeDetails>{
	String  Href;
	String HrefType;
	boolean HrefVisited;
	String Doctype;
	String TopicDocID;
	String Topicfilename;
	String TopicTitle;
	String topicHtmlContent;
	String topicHtmlFile;
	String topicGlossaryTerm;
	String topicGlossaryDef;
	String topicGlossaryAcronym;
	String topicGlossarySynonym;
	
	
	public String getTopicTitle() {
		return TopicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		TopicTitle = topicTitle;
	}
	public String getHref() {
		return Href;
	}
	public void setHref(String href) {
		Href = href;
	}
	public String getHrefType() {
		return HrefType;
	}
	public void setHrefType(String hrefType) {
		HrefType = hrefType;
	}
	public boolean isHrefVisited() {
		return HrefVisited;
	}
	public void setHrefVisited(boolean hrefVisited) {
		HrefVisited = hrefVisited;
	}
	public String getDoctype() {
		return Doctype;
	}
	public void setDoctype(String doctype) {
		Doctype = doctype;
	}
	public String getTopicDocID() {
		return TopicDocID;
	}
	public void setTopicDocID(String topicDocID) {
		TopicDocID = topicDocID;
	}
	public String getTopicfilename() {
		return Topicfilename;
	}
	public void setTopicfilename(String topicfilename) {
		Topicfilename = topicfilename;
	}
	public String getTopicHtmlContent() {
		return topicHtmlContent;
	}
	public void setTopicHtmlContent(String topicHtmlContent) {
		this.topicHtmlContent = topicHtmlContent;
	}
	public String getTopicHtmlFile() {
		return topicHtmlFile;
	}
	public void setTopicHtmlFile(String topicHtmlFile) {
		this.topicHtmlFile = topicHtmlFile;
	}
	public String getTopicGlossaryTerm() {
		return topicGlossaryTerm;
	}
	public void setTopicGlossaryTerm(String topicGlossaryTerm) {
		this.topicGlossaryTerm = topicGlossaryTerm;
	}
	public String getTopicGlossaryDef() {
		return topicGlossaryDef;
	}
	public void setTopicGlossaryDef(String topicGlossaryDef) {
		this.topicGlossaryDef = topicGlossaryDef;
	}
	public String getTopicGlossaryAcronym() {
		return topicGlossaryAcronym;
	}
	public void setTopicGlossaryAcronym(String topicGlossaryAcronym) {
		this.topicGlossaryAcronym = topicGlossaryAcronym;
	}
	public String getTopicGlossarySynonym() {
		return topicGlossarySynonym;
	}
	public void setTopicGlossarySynonym(String topicGlossarySynonym) {
		this.topicGlossarySynonym = topicGlossarySynonym;
	}
	/**
	 * getTopicContent and setTopicContent use the same field as the HTML-content accessors, so a
	 * value set through either pair is read back through both.
	 */
	public String getTopicContent() {
		return topicHtmlContent;
	}
	public void setTopicContent(String topicContent) {
		this.topicHtmlContent = topicContent;
	}
	/**
	 * Leaves the doc id, file name, title, HTML and glossary fields null.
	 */
	public TopicNodeDetails(final String href, final String type, final boolean visited, final String doctype)
	{
		this.Href = href;
		this.HrefType = type;
		this.HrefVisited = visited;
		this.Doctype = doctype;
	}
	/**
	 * Builds a node from a file href and a title, with an empty link type and the id and file
	 * names derived from the href.
	 */
	public TopicNodeDetails(final String href,final String TopicTitle)
	{
		this.Href = href;
		this.HrefType = "";
		// Cuts at the last dot, so "GUID-AB.v1.xml" gives doc id "GUID-AB.v1" and HTML file
		// "GUID-AB.v1.html"; an href with no dot makes substring throw.
		this.TopicDocID = this.Href.substring(0,this.Href.lastIndexOf("."));
		this.Topicfilename = this.Href;
		this.topicHtmlFile = this.TopicDocID + ".html";
		this.setTopicTitle(TopicTitle);
	}
	
	/**
	 * Returns -1, 0 or 1 from a case-insensitive title comparison, so "apple" against "Banana"
	 * gives -1; a null title on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(TopicNodeDetails o) {
		return (this.getTopicTitle().compareToIgnoreCase(o.getTopicTitle()) < 0) ? -1:
			   (this.getTopicTitle().equalsIgnoreCase(o.getTopicTitle())) ? 0: 1;
	}
	
}
