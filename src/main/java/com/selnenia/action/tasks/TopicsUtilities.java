/*
 * Builds one combined glossary from the glossary topics a DITA map lists and adds it to an
 * existing DITA-OT build. main puts five command-line arguments into a map, and
 * generateGlossaryTopicReferences runs the steps in a fixed order: it reads the publication
 * language from publicationoutput.met beside the map, loads the localized glossary title and short
 * description from the plugin's string files, then collects the glossary topics, removing
 * duplicate hrefs and sorting them by term. Each collected topic is turned into an HTML snippet
 * built from its glossterm, glossdef, glossAcronym and glossSynonym content. If any topics are
 * found, performAction writes a glossary XML file and an HTML page named after a fresh GUID, adds
 * a file entry to .job.xml, and adds a topic to toc.xml while removing the toc entries of the
 * individual glossary topics. The state between steps lives in one TopicsUtilities instance passed
 * along as tu or tutil, so each later step reads what an earlier step set on it.
 */
package com.selnenia.action.tasks;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopicsUtilities extends TopicsXMLHelper {
	
	/**
	 * Keys for the argument map; main stores the values under these constants and
	 * generateGlossaryTopicReferences reads them back under the same constants.
	 */
	final static String DITAMAPFILEPATH_KEY = "ditaMapFilePath";
	final static String DITAOTTEMPDIRPATH_KEY = "ditaotTempDirPath";
	final static  String DITAOTOUTDIRPATH_KEY = "ditaotOutDirPath";
	final static  String DITAOTPLUGINDIRPATH_KEY = "ditaotpluginDirPath";
	final static  String DITAOTACTION_KEY = "ditaotActionType";
	final static  String DITAOTREQLANG_KEY = "ditaotreqLang";
	/**
	 * Title used until setGlossaryDetails replaces it with the localized value.
	 */
	final static  String GLOSSARY_DEFAULT_TITLE = "Glossary";
	final static  String GLOSSARY_DEFAULT_SHORTDESC = "This glossary includes the terms used in this document.";
	/**
	 * Compared with XPath contains() against the name attribute of str entries in the language
	 * strings file; the title key is a prefix of the short-description key, which is why the title
	 * query in setGlossaryDetails excludes the short-description key.
	 */
	final static  String GLOSSARY_TITLE_KEY = "Glossary";
	final static  String GLOSSARY_SHORTDESC_KEY = "GlossaryShortDesc";
	/**
	 * Lowercased once at class load so the list printed in USAGE matches the case-sensitive switch
	 * labels "generate" and "all" in performAction.
	 */
	static  String[] actionsPermitted   = { "Generate".toLowerCase(), "All".toLowerCase()};
	static List<String> actions =  Arrays.asList(actionsPermitted) ;
	
	/**
	 * Collected glossary entries in output order; the constructor sets it to an empty list, and
	 * collateGlossaryTopics clears it before each run.
	 */
	private ArrayList<TopicNodeDetails> GlossaryTopicsList=null;
	public ArrayList<TopicNodeDetails> getGlossaryTopicsList() {
		return GlossaryTopicsList;
	}


	public void setGlossaryTopicsList(ArrayList<TopicNodeDetails> glossaryTopicsList) {
		GlossaryTopicsList = glossaryTopicsList;
	}


	/**
	 * Filled from publicationoutput.met before setGlossaryDetails runs, which reads it to choose
	 * the language strings file.
	 */
	private String publishLanguage = null;
	private String topicTitle = GLOSSARY_DEFAULT_TITLE;
	/**
	 * Short description kept if setGlossaryDetails is never called.
	 */
	private String topicShortDesc="This glossary includes the terms used in this document. ";
	
	public String getTopicShortDesc() {
		return topicShortDesc;
	}


	public void setTopicShortDesc(String topicShortDesc) {
		this.topicShortDesc = topicShortDesc;
	}


	public String getTopicTitle() {
		return topicTitle;
	}


	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}


	public String getPublishLanguage() {
		return publishLanguage;
	}


	public void setPublishLanguage(String publishLanguage) {
		this.publishLanguage = publishLanguage;
	}


	/**
	 * Printed by main when fewer than five arguments are given.
	 */
	static String USAGE ="========================================================================== \n"
								+ "./GlossaryCollator.jar <args0> <args1> <args2> <args3> <args4> <args5> <args6>\n" 
								+ "where \n" 
								+ "args0 ==> path of the input ditamap file \n"
								+ " ex: E:\\InfoShare\\Data\\Publish\\Data\\uhjrd4xtu3d\\work\\temp\\GUID-3AA92C12-8473-46AE-98E8-832FE09D6B11.ditamap" 
								+ "args1 ==> dita ot temp directory path. \n" 
								+ "args2 ==> dita ot output directory path. \n" 
								+ "args3 ==> support site posting plugin directory path. \n" 
								+ "args4 ==> optional parameter action to be performed at different stages of the transformation. \n" 
								+ "      ==> Possible arguments are : \n "+actions +"\n"
								+ "================================================================================";
	

	/**
	 * Starting with an empty, non-null list lets the duplicate scan and the add calls run before
	 * anything has been collected.
	 */
	public TopicsUtilities() {
		GlossaryTopicsList = new ArrayList<TopicNodeDetails>();
	}
	

	
	
	/**
	 * Reads one referenced glossary topic and adds it to tu's list unless its href is already
	 * present. The node must be an Element, because it is cast without a check. The href is
	 * resolved against the directory of filePath, which is the map that holds the reference.
	 * Returns tu so that processTopicNodes can pass it along.
	 */
	public TopicsUtilities addGlossaryTopicNodeDetails(Node node, String filePath,TopicsUtilities tu) {
		    Element ElNode =(Element)node;
		    String hrefattr = ElNode.getAttribute("href");
		    System.out.println("=================================================================");
			
			// The scan reads this object's list while the add below goes to tu's list; every
			// caller shown passes this object as tu, so both refer to one list. The match ignores
			// case, so "Term.xml" and "term.xml" count as a single topic.
			boolean isExsists= false;
			for (TopicNodeDetails td : GlossaryTopicsList) {
				String href =td.Href;
				if(href.equalsIgnoreCase(hrefattr))
				{
					isExsists=true;
				}
				
			}
			if(!isExsists)
			{
				// Resolves the href relative to the referencing map; for example, map
				// /maps/m.ditamap with href g/a.xml reads /maps/g/a.xml.
				String fileParentPath = Paths.get(filePath).getParent().toString();
				Document docNew = ReadXML(Paths.get(fileParentPath,hrefattr).toString());
				String glossaryTerm = getDocumentNodeContent(docNew, "glossterm");
				String glossaryDef = getDocumentNodeContent(docNew, "glossdef");
				String glossaryAcronym =getDocumentNodeContent(docNew, "glossAcronym");
				String glossarySynonym =getDocumentNodeContent(docNew, "glossSynonym");
				// Each part is wrapped only when it is non-empty. For term "API" and definition
				// "Application interface", the content becomes "<h3>API</h3><p>Application
				// interface</p>". Acronym and synonym both use a <p> element, so they look the
				// same in the output.
				String glossTerm = (glossaryTerm!=null && !glossaryTerm.isEmpty()) ? "<h3>".concat(glossaryTerm).concat("</h3>") :"";
				
				String glossDef = (glossaryDef!=null && !glossaryDef.isEmpty()) ? "<p>".concat(glossaryDef).concat("</p>") :"";
				
				String glossAcronym = (glossaryAcronym!=null && !glossaryAcronym.isEmpty()) ? "<p>".concat(glossaryAcronym).concat("</p>") :"";
				
				String glossSynonym = (glossarySynonym!=null && !glossarySynonym.isEmpty()) ? "<p>".concat(glossarySynonym).concat("</p>") :"";
				
				StringBuilder htmlContentBuilder = new StringBuilder();
				// The trim checks also drop parts that contain only whitespace, even though the
				// wrapped strings above were built for them.
				if(glossaryTerm.trim().length()>0)
					htmlContentBuilder = htmlContentBuilder.append(glossTerm);
				if(glossaryDef.trim().length()>0)
					htmlContentBuilder = htmlContentBuilder.append(glossDef);
				if(glossaryAcronym.trim().length()>0)
					htmlContentBuilder = htmlContentBuilder.append(glossAcronym);
				if(glossarySynonym.trim().length()>0)
					htmlContentBuilder = htmlContentBuilder.append(glossSynonym);
				
				String htmlContent = htmlContentBuilder.toString();
				// The title is the wrapped term. collateGlossaryTopics sorts by the term itself.
				String topicTitle = glossTerm ;
				TopicNodeDetails hrefNew = new TopicNodeDetails(hrefattr,topicTitle);
				hrefNew.setTopicContent(htmlContent);
				hrefNew.setTopicGlossaryTerm(glossaryTerm);
				hrefNew.setTopicGlossaryDef(glossaryDef);
				hrefNew.setTopicGlossaryAcronym(glossaryAcronym);
				hrefNew.setTopicGlossarySynonym(glossarySynonym);
				// The raw term, definition, acronym and synonym are stored next to the HTML so
				// that the sort and later writers can use them without parsing the HTML.
				tu.getGlossaryTopicsList().add(hrefNew);
			}
		return tu;
	}


	/**
	 * Older variant that logs the node name, its content and its href. It adds straight to this
	 * object's list and builds different markup from the three-argument version.
	 * processTopicRefNode is the only caller shown.
	 */
	@Deprecated
	public void addGlossaryTopicNodeDetails(Node node, String filePath) {
		    Element ElNode =(Element)node;
		    String hrefattr = ElNode.getAttribute("href");
		    System.out.println("=================================================================");
		    System.out.println("Node Name is : " +node.getNodeName());
		    System.out.println("Node Content :" +((ElNode.getNodeValue()!=null && ElNode.getNodeValue() !="") ? ElNode.getNodeValue() :ElNode.getTextContent().trim()));
			System.out.println("Href Attribute : " + hrefattr);
			
			boolean isExsists= false;
			for (TopicNodeDetails td : GlossaryTopicsList) {
				String href =td.Href;
				if(href.equalsIgnoreCase(hrefattr))
				{
					isExsists=true;
				}
				
			}
			if(!isExsists)
			{
				String fileParentPath = Paths.get(filePath).getParent().toString();
				Document docNew = ReadXML(Paths.get(fileParentPath,hrefattr).toString());
				String glossaryTerm = getDocumentNodeContent(docNew, "glossterm");
				String glossaryDef = getDocumentNodeContent(docNew, "glossdef");
				String glossaryAcronym =getDocumentNodeContent(docNew, "glossAcronym");
				String glossarySynonym =getDocumentNodeContent(docNew, "glossSynonym");
				// Uses <h2> and <div> wrappers, each with an inner </br>.
				String glossTerm = (glossaryTerm!=null && !glossaryTerm.isEmpty()) ? "<h2>".concat(glossaryTerm).concat("</br>").concat("</h2>") :"";
				String glossDef = (glossaryDef!=null && !glossaryDef.isEmpty()) ? "<div>".concat(glossaryDef).concat("</br>").concat("</div>") :"";
				String glossAcronym = (glossaryAcronym!=null && !glossaryAcronym.isEmpty()) ? "<div>".concat("<h2>").concat(glossaryAcronym).concat("</h2>").concat("</div>") :"";
				String glossSynonym = (glossarySynonym!=null && !glossarySynonym.isEmpty()) ? "<div>".concat("<h2>").concat(glossarySynonym).concat("</h2>").concat("</div>") :"";
				// The </br> separators are added even when a part is empty, so an entry with only
				// a term still ends up with four line breaks.
				String htmlContent =glossTerm.concat("</br>").concat(glossDef).concat("</br>").concat(glossAcronym).concat("</br>").concat(glossSynonym).concat("</br>") ;
				String topicTitle = glossTerm ;
				TopicNodeDetails hrefNew = new TopicNodeDetails(hrefattr,topicTitle);
				hrefNew.setTopicContent(htmlContent);
				hrefNew.setTopicGlossaryTerm(glossaryTerm);
				hrefNew.setTopicGlossaryDef(glossaryDef);
				hrefNew.setTopicGlossaryAcronym(glossaryAcronym);
				hrefNew.setTopicGlossarySynonym(glossarySynonym);
				GlossaryTopicsList.add(hrefNew);
			}
	}


	/**
	 * Delegates to the deprecated two-argument variant on tutil, not on this object.
	 */
	public void processTopicRefNode(Node topicRefNode, String filePath,TopicsUtilities tutil) {
		tutil.addGlossaryTopicNodeDetails(topicRefNode, filePath);
	}
	
	
	
	/**
	 * Routes one topicref or mapref by its href and format. A nested map is loaded and walked
	 * recursively, and a DITA topic is added as a glossary entry; any other reference is skipped.
	 * Returns the instance that holds the collected list.
	 */
	public TopicsUtilities processTopicNodes(Node node, final String ditamapFilePath,TopicsUtilities tutil) throws XPathExpressionException {
		// if topic is map type in the map then process it as ditamap
				String hrefValue = getAttributeNodeContent(node, "href");
				String formatValue = getAttributeNodeContent(node, "format");
								
				System.out.println(String.format("Processing topic [%s] with format [%s] on path [%s].", hrefValue, formatValue, ditamapFilePath));
				
				// The map test comes first, so a reference that also passes the topic test is
				// still treated as a map.
				if ((hrefValue != null && hrefValue.endsWith(".ditamap")) || (formatValue != null && formatValue.equalsIgnoreCase("ditamap"))) {
					// Each nested map is resolved against the directory of the map that references
					// it. Its path is then passed down, so the references inside it resolve
					// relative to its own location.
					String maprefFilePath = Paths.get(Paths.get(ditamapFilePath).getParent().toString(), hrefValue).toString();
					Document maprefDoc = getDocument(maprefFilePath);
					NodeList topicrefNodelist = getExpressionAsNodeList(maprefDoc, "//topicref");
					// Inside a nested map, every topicref anywhere in that map is processed, not
					// only those under a glossarylist.
					for (int j = 0; topicrefNodelist != null && j < getNodeListCount(topicrefNodelist); j++) {
						Node itemnode = topicrefNodelist.item(j);
						tutil = processTopicNodes(itemnode, maprefFilePath,tutil);
					}
					return tutil;
				}

				// The endsWith check is case-sensitive, so an href ending in ".dita" with no
				// format attribute, or one ending in ".XML", is ignored.
				if ((hrefValue != null && hrefValue.endsWith(".xml")) || (formatValue != null && formatValue.equalsIgnoreCase("dita"))) {
					tutil = addGlossaryTopicNodeDetails(node, ditamapFilePath,tutil);
				}	
				return tutil;
	}


	/*
	 Collects the glossary topics referenced in the ditamap and sorts them by term. 
	 */
	public  TopicsUtilities collateGlossaryTopics(final String ditampfilePath,TopicsUtilities tutil) throws XPathExpressionException {
		// With a null tutil a new instance is filled and returned; the duplicate check in
		// addGlossaryTopicNodeDetails reads this object's list, so callers pass this object, as
		// generateGlossaryTopicReferences does.
		TopicsUtilities tu = (tutil == null) ? new TopicsUtilities() : tutil ;
		try {
	
			// Clearing first means a second run on the same instance starts from an empty list
			// instead of appending to the old one.
			tu.GlossaryTopicsList.clear();
			Document ditamapdoc = getDocument(ditampfilePath);
			System.out.println(String.format("Evaulation of [%s] for topicref nodes initiated", ditampfilePath));
			// Process all the glossary topics available in the ditamap file.
			NodeList ditamapglossarytopicsList = getExpressionAsNodeList(ditamapdoc, "//glossarylist/topicref | //glossarylist/mapref");
			if(ditamapglossarytopicsList!=null)
			{
				// The XPath union returns direct topicref and mapref children of every
				// glossarylist, in document order; later duplicates are dropped during collection.
				int totalGlossaryTopicRefs = getNodeListCount(ditamapglossarytopicsList);
				System.out.println(totalGlossaryTopicRefs + " topics is getting processed. please wait");
				System.out.println("===========================================================================");
				//For each topic found in the glossarylist processing individual topic reference to fetch 
				//its glossary content.
				for (int i = 0; i < totalGlossaryTopicRefs; i++) {
					Node itemnode = ditamapglossarytopicsList.item(i);
					if (itemnode != null) {
						// Each call may replace tu with the returned instance, so the loop always
						// keeps the latest one.
						tu = processTopicNodes(itemnode, ditampfilePath,tu);
					}
				}
			}
			if(!tu.GlossaryTopicsList.isEmpty())
			{
				tu.GlossaryTopicsList.stream().sorted((o1,o2) -> o1.TopicTitle.compareToIgnoreCase(o2.TopicTitle));
				
				// The key is the glossary term itself, ignoring case, so a term sorts before its
				// longer forms: "API" before "API key". Entries with an empty term sort first.
				Collections.sort(tu.GlossaryTopicsList, new Comparator<TopicNodeDetails>()
													{
														@Override
														public int compare(TopicNodeDetails o1,TopicNodeDetails o2)
														{
															return(o1.topicGlossaryTerm.compareToIgnoreCase(o2.topicGlossaryTerm));
														}
													}
				);
				tu.setGlossaryTopicsList(tu.GlossaryTopicsList);
			}
		}
		catch (Exception e) {
			// Any failure is logged and rethrown, so generateGlossaryTopicReferences fails the run
			// instead of writing a partial glossary.
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +tu.GetStackTraceAsString(e));			
			throw e;
		}
		return tu;
	}

	
	/**
	 * Returns false instead of throwing when createXML fails, so performAction can stop before
	 * writing the HTML file or changing the job and toc files.
	 */
	public boolean createGlossaryXMLFile(String finalGlossaryxmlFile,TopicsUtilities tu)
	{
		boolean isXMLFileCreated=false;
		try 
		{
			//Create Glossary XML file for collative topics. 
			createXML(finalGlossaryxmlFile,tu);
			isXMLFileCreated =true;
		}
		
		catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			isXMLFileCreated=false;
		}
		return isXMLFileCreated;
	}
	
	/**
	 * Same pattern as createGlossaryXMLFile: createMetFile is called with the GUID, and any
	 * exception is logged and reported as false.
	 */
	public boolean createGlossaryMetFile(String finalGlossarymetFile,TopicsUtilities tu,String glossaryGUID)
	{
		boolean isMetFileCreated=false;
		try 
		{
			//Create Glossary MET file for collative topics. 
			createMetFile(finalGlossarymetFile,tu,glossaryGUID);			
			isMetFileCreated =true;
		}
		
		catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			isMetFileCreated=false;
		}
		return isMetFileCreated;
	}
	

	/**
	 * Writes the combined HTML page: an outer div holding a header div with the title as <h2> and
	 * the short description as <p>, followed by each entry's HTML in list order. Title and
	 * description are inserted without escaping. A null value for either makes concat throw, and
	 * the catch turns that into false.
	 */
	public boolean transformGlossaryTopics(String finalGlossaryhtmlFile,TopicsUtilities tu)
	{
		boolean isHTMLFileCreated=false;
		try 
		{
				String glossaryTitle = tu.getTopicTitle();
				String glossaryShortDesc = tu.getTopicShortDesc();
	
				StringBuilder sb  = new StringBuilder();
				sb.append("<div>");
				//Append Glossary Title
				sb = sb.append("<div>".concat("<h2>").concat(glossaryTitle).concat("</h2>"));
				//Append Glossary short Description. 
				sb = sb.append("<p>".concat(glossaryShortDesc).concat("</p>"));
				sb = sb.append("</div>");
				// The list is already sorted by term in collateGlossaryTopics, so the page lists
				// the entries in that order.
				List<TopicNodeDetails> glossaryTopicsList = tu.getGlossaryTopicsList();
				//Appending the topics content as  per orders
				for (TopicNodeDetails td : glossaryTopicsList) {
					String htmlcontent = td.topicHtmlContent;
					sb.append(htmlcontent);
				}
				// Closes the outer div opened first. For title "Glossary" and one entry, the
				// trimmed result is
				// "<div><div><h2>Glossary</h2><p>…</p></div><h3>API</h3>…</div></br>".
				sb.append("</div>".concat("</br>"));
				String fileContent = sb.toString().trim();
				
				//Create Glossary HTML file for collative topics. 
				WriteLibraryListToOutputFile(finalGlossaryhtmlFile, fileContent);
				isHTMLFileCreated=true;
		}
		
		catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			isHTMLFileCreated=false;
		}

		return isHTMLFileCreated;
	}
	

	
	/**
	 * Adds a file entry for the new glossary topic to the DITA-OT job file so later build stages
	 * include it. Returns true even when the job file has no files element, in which case the file
	 * is left unchanged.
	 */
	public boolean updateJobFile(String finaljobXMLFilePath, TopicsUtilities tu,String glossaryGUID,Path ditaMapInputDirPath)
	{
		boolean isJobFileUpdated=false;
		try {
						Document doc = tu.ReadXML(finaljobXMLFilePath);
						//Get all the files tag available for the glossary 
						NodeList filesTagElementList = doc.getElementsByTagName("files");
						// The file is rewritten only when at least one files element exists.
						if(filesTagElementList!=null && filesTagElementList.getLength()>0)
						{
							for(int i=0;i<filesTagElementList.getLength();i++)
							{	
								//Look into the file tag where the files are being processed
								Node filesNode=filesTagElementList.item(i);
								// Only the last files element in document order gets the new
								// entry.
								if(i==filesTagElementList.getLength()-1)
								{
									if(filesNode.getNodeType()==Node.ELEMENT_NODE)
									{
										// The entry is appended to the parent of the last child,
										// which is the files element itself. A files element with
										// no children makes getLastChild return null, and the
										// resulting exception turns into false.
										Node fileNode = filesNode.getLastChild();											
										Element fileElement = doc.createElement("file");
										// With GUID "ABC" and map directory /maps, src and result
										// are "/maps/ABC.xml", while uri and path are the relative
										// "ABC.xml".
										String srcAttributeValue = Paths.get(ditaMapInputDirPath.toString(), glossaryGUID).toString().concat(".xml");
										fileElement.setAttribute("src",srcAttributeValue);
										fileElement.setAttribute("uri",glossaryGUID.concat(".xml"));
										fileElement.setAttribute("path",glossaryGUID.concat(".xml"));
										fileElement.setAttribute("result",srcAttributeValue);
										fileElement.setAttribute("format", "dita");
										fileElement.setAttribute("target","true");										
										//Add the last fileNode node to the files tag as file.
										fileNode.getParentNode().appendChild(fileElement);
									}
								}								
							}
							//Write the updated changes to the Job XML file.
							WriteUpdateFile(doc,finaljobXMLFilePath, "UTF-8");
						}
			// Reached both after rewriting and when no files element was found.
			isJobFileUpdated = true;
		} 
		catch (Exception e) 
		{
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			isJobFileUpdated=false;
		}
		return isJobFileUpdated;
	}

	/**
	 * Appends a topic for the new glossary to toc.xml and removes the toc topics of the glossary
	 * entries it now contains. A missing toc.xml is logged and still counts as success.
	 */
	public boolean updateTOCXMLFIle(String glossaryNodeTOCFile, TopicsUtilities tu,String glossaryGUID)
	{
		boolean isTOCFileUpdated=false;
		try {
				File f = Paths.get(glossaryNodeTOCFile).toFile();
				// Returns true without writing when the toc file does not exist.
				if(f.exists())
				{

						//Load the toc file as a document. 
						Document doc = tu.ReadXML(glossaryNodeTOCFile);
						// Create a new topic node with the glossary GUID.
						Element topicNode = tu.createTOCTopicNode(doc, glossaryGUID, glossaryNodeTOCFile);
						Element root = doc.getDocumentElement();
						//Add new topic node to the toc .
						root.appendChild(topicNode);	
						// The topic list is read after the new node is appended, so the glossary
						// node is also checked against the entry hrefs; its GUID file name
						// normally matches none of them.
						NodeList topicnodeList = doc.getElementsByTagName("topic");
						ArrayList<TopicNodeDetails> glossaryTopicNodeList = tu.getGlossaryTopicsList();
							for(TopicNodeDetails td:glossaryTopicNodeList)
							{
								String topicGuid = td.getHref();
								for(int i=0;i<topicnodeList.getLength();i++)
								{
									Node n = topicnodeList.item(i);
									if(n!=null && n.getAttributes().getNamedItem("filename")!=null)	
									{
										// Uses the filename attribute's node value, or its text
										// content when the value is null, as the identifier to
										// match.
										String docid = (n.getAttributes().getNamedItem("filename").getNodeValue()!=null ? n.getAttributes().getNamedItem("filename").getNodeValue(): n.getAttributes().getNamedItem("filename").getTextContent());
										if(docid.equalsIgnoreCase(topicGuid))
										{
											// A toc topic is removed when its filename equals an
											// entry's href, ignoring case; the whole strings must
											// match, so a filename without the href's directory
											// part is not removed.
											n.getParentNode().removeChild(n);
										}
									}
								}
							}
							//Update the toc with glossary changes. 
							WriteUpdateFile(doc,glossaryNodeTOCFile, "UTF-8");
							System.out.println(glossaryNodeTOCFile + " is updated successfully.");
					}
				else 
				{
					System.out.println(glossaryNodeTOCFile + " doesnt exist.");
				}
			// Also reached when the toc file is absent.
			isTOCFileUpdated = true;
		} 
		catch (Exception e) 
		{
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));

			isTOCFileUpdated=false;
		}
		return isTOCFileUpdated;
	}
	
	
	/**
	 * Runs the generate steps in a fixed order and returns false at the first step that fails,
	 * leaving any files already written by earlier steps in place. Exceptions raised here are
	 * logged and rethrown to the caller.
	 */
	public boolean performAction(String actionToBePerformed, String ditaMapFilePath, String ditaotTempDirPath, String ditaotOutDirPath, String ditaotReqLang,TopicsUtilities tu,String glossaryGUID)
	{
		boolean isActionPassed =false;
		try {
				// The string switch is case-sensitive and throws on a null action, so only the
				// exact values "generate" and "all" succeed; any other value reaches the default
				// case.
				switch (actionToBePerformed) {
				case "generate":

							// The map's directory becomes the src base of the job-file entry,
							// while the glossary XML itself is written under the temp directory.
							Path ditaMapInputDirPath = Paths.get(ditaMapFilePath).getParent();							
							Paths.get(Paths.get(ditaMapFilePath).getParent().toString(), glossaryGUID);
							
							Path glossaryguidTempFilePath = Paths.get(ditaotTempDirPath, glossaryGUID);
							Path glossaryguidHtmlFilePath = Paths.get(ditaotOutDirPath, glossaryGUID);

							String finalGlossaryxmlFile = glossaryguidTempFilePath.toString().concat(".xml");
							
							System.out.println(String.format("Tranforming (%s) to glossary xml file (%s).",glossaryGUID,finalGlossaryxmlFile));

							// With temp dir /t, out dir /o and GUID ABC, the steps write
							// /t/ABC.xml and /o/ABC.html, then update /t/.job.xml and /o/toc.xml.
							if(!createGlossaryXMLFile(finalGlossaryxmlFile,tu))
								{
									return isActionPassed;
								}
							
							String finalGlossaryhtmlFile = glossaryguidHtmlFilePath.toString().concat(".html");
							
							System.out.println(String.format("Transformation of (%s) to (%s) HTML file.",glossaryGUID,finalGlossaryhtmlFile));

							if(!transformGlossaryTopics(finalGlossaryhtmlFile,tu))
								{
									return isActionPassed;
								}
							
							String finaljobXMLFilePath = Paths.get(ditaotTempDirPath.toString(),".job.xml").toString();	
							System.out.println(String.format("Processing (%s) Job File.",finaljobXMLFilePath));							
								
							if(!updateJobFile(finaljobXMLFilePath,tu,glossaryGUID,ditaMapInputDirPath))
								{
									
									return isActionPassed;
								}

							String glossaryNodeTOCFile = Paths.get(ditaotOutDirPath.toString(),"toc.xml").toString();
							System.out.println(String.format("Processing (%s) TOC File.",glossaryNodeTOCFile));							
							
							if(!updateTOCXMLFIle(glossaryNodeTOCFile,tu,glossaryGUID))
								{
									return isActionPassed;
								}	

							isActionPassed = true;
				break;

				// "all" currently runs exactly the generate steps, through a recursive call.
				case "all":
					isActionPassed = performAction("generate",ditaMapFilePath, ditaotTempDirPath, ditaotOutDirPath, ditaotReqLang,tu,glossaryGUID);
					break;
				default:
					System.err.println("Invalid Action. please check the possible actions.");
					isActionPassed =false;
					break;
				}
			}
		
		catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			isActionPassed=false;
			// The exception is rethrown, so the false set just before it never reaches the caller;
			// generateGlossaryTopicReferences catches it.
			throw e;
		}
			return isActionPassed;
	}


	/**
	 * Reads the publication language from publicationoutput.met in the map's directory. Returns
	 * the content of the first ishfield whose name attribute equals FISHPUBLNGCOMBINATION,
	 * ignoring case, or null when there is none. Read or parse failures are logged and rethrown.
	 */
	public String getPubOutputLanguage(final String ditaMapFilePath,TopicsUtilities tu)
	{
		String ditaotReqLang = null;
		try {
				Path exportDirPath = Paths.get(ditaMapFilePath).getParent();
				String pubOutputMetFilePath = Paths.get(exportDirPath.toString(),"publicationoutput.met").toString();
				Document doc = tu.ReadXML(pubOutputMetFilePath);
				NodeList ishFieldList = doc.getElementsByTagName("ishfield");
				{	
					for(int i =0;i<ishFieldList.getLength();i++)
					{
						Node ishFieldNode =ishFieldList.item(i);
						Node nameAttrNode = ishFieldNode.getAttributes().getNamedItem("name");
						if(nameAttrNode !=null)
						{
							String attrNodeNameValue = (nameAttrNode.getNodeValue()!=null && nameAttrNode.getNodeValue()!="") ? nameAttrNode.getNodeValue() : nameAttrNode.getTextContent();
							// The lookup stops at the first match, so later fields with the same
							// name are ignored.
							if(attrNodeNameValue.equalsIgnoreCase("FISHPUBLNGCOMBINATION"))
							{
								ditaotReqLang = (ishFieldNode.getNodeValue()!=null && ishFieldNode.getNodeValue()!="") ? ishFieldNode.getNodeValue() :ishFieldNode.getTextContent();
								return ditaotReqLang;
							}	
						}						
					}
				}

		}
		catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			throw e;
		}

		// Null here means no matching field was found; setGlossaryDetails then receives a null
		// language.
		return ditaotReqLang;
	}
	
	/**
	 * Runs the whole job and returns true only when glossary topics were found and every
	 * performAction step succeeded. An empty argument map, a map with no glossary topics, or any
	 * exception gives false.
	 */
	public boolean generateGlossaryTopicReferences(HashMap<String, String> cmdLineArguments,TopicsUtilities tutil) {
		boolean isGlossaryGenerated=false;
	try {
		if (!cmdLineArguments.isEmpty()) {
			// parse each Topic and update the .job.xml file
			String glossaryGUID = new GUIDGenerator().GetGUID().toUpperCase();
			String ditaMapFilePath = cmdLineArguments.get(DITAMAPFILEPATH_KEY);
			String ditaotTempDirPath = cmdLineArguments.get(DITAOTTEMPDIRPATH_KEY);
			String ditaotOutDirPath =  cmdLineArguments.get(DITAOTOUTDIRPATH_KEY);
			String ditaotpluginDirPath = cmdLineArguments.get(DITAOTPLUGINDIRPATH_KEY);
			String actionToBePerformed = cmdLineArguments.get(DITAOTACTION_KEY);
			System.out.println(String.format("Dita Map File path is [{%s}].",ditaMapFilePath));
			System.out.println(String.format("Dita ot Temp Dir path is [{%s}].",ditaotTempDirPath));
			System.out.println(String.format("Dita ot Output Dir path is [{%s}].",ditaotOutDirPath));
			System.out.println(String.format("Dita ot plugin Dir path is [{%s}].",ditaotpluginDirPath));
			System.out.println("=============================================================");
			
			String ditaotReqLang = getPubOutputLanguage(ditaMapFilePath, tutil);
			System.out.println(String.format("Publication Output Language processed is [{%s}].", ditaotReqLang));

			tutil.setPublishLanguage(ditaotReqLang);
			// Must run after setPublishLanguage, because the strings file is chosen from that
			// language.
			tutil =setGlossaryDetails(ditaotpluginDirPath,tutil);

			System.out.println("Glossary Topics listing .... Please wait");

			tutil= tutil.collateGlossaryTopics(ditaMapFilePath, tutil);
			System.out.println("=============================================================");
			System.out.println(String.format("[%d] glossary topics found.", tutil.getGlossaryTopicsList().size()));				
			System.out.println("=============================================================");
			// With no glossary topics, nothing is written and the method returns false, so main
			// reports a failure.
			if(!tutil.getGlossaryTopicsList().isEmpty())
			{
				System.out.println(String.format("Processing Glossary Topics with (%s).",glossaryGUID));				
				isGlossaryGenerated = performAction(actionToBePerformed,ditaMapFilePath, ditaotTempDirPath, ditaotOutDirPath, ditaotReqLang,tutil,glossaryGUID);
			}
			}
		}
	catch (Exception e)
		{
		System.err.println("Exception Occurred :  \n "+e);
		System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
		isGlossaryGenerated=false;
	}
	return isGlossaryGenerated;
}


	/**
	 * Sets tu's title and short description from the language strings file. The plugin's
	 * translation/strings index lists lang entries; the file name is picked by passing the publish
	 * language together with the xml:lang and filename attribute names to getNodeContentBy.
	 * Exceptions are logged and rethrown.
	 */
	private TopicsUtilities setGlossaryDetails(String ditaotpluginDirPath, TopicsUtilities tu) throws Exception {
		try {
			String glossaryFile =null;
			String ditaotReqLang = tu.getPublishLanguage();
			String pubResourceStringFilePath = Paths.get(ditaotpluginDirPath, "translation", "strings","dellemc-strings.xml").toString();
			Document resDoc = getDocument(pubResourceStringFilePath);
			String defaultLangResourceFile = "strings-en-us.xml";
			// The index is read from translation/strings under the plugin directory.
			NodeList langResNodeList = getExpressionAsNodeList(resDoc, "/langlist/lang");
			if(langResNodeList!=null)
			{
			 glossaryFile= getNodeContentBy(langResNodeList, "xml:lang", ditaotReqLang,"filename");
			
			}
			else{
				// The en-us file is used only when the lang query returns no node list at all.
				glossaryFile =defaultLangResourceFile;
			}
			System.out.println(String.format("Processing [%s] language on file [%s].", ditaotReqLang,glossaryFile));
			System.out.println(String.format("(%s) is processed for Glossary Title and Short Description.", glossaryFile));
			
			// The chosen strings file is resolved in the same directory as the index file.
			String glossaryLangResFilePath = Paths.get(Paths.get(pubResourceStringFilePath).getParent().toString(),glossaryFile).toString();

			Document glossResDoc = getDocument(glossaryLangResFilePath);

			// contains() also matches names that only include the key, so the title query leaves
			// out the "GlossaryShortDesc" entry, which "Glossary" would match as well.
			String glossaryTitle = (String) getXpathResultBy(glossResDoc, "/strings/str[contains(@name,\""+GLOSSARY_TITLE_KEY+"\") and not(contains(@name,\""+GLOSSARY_SHORTDESC_KEY+"\"))]","string");
			String glossarySDesc = (String) getXpathResultBy(glossResDoc, "/strings/str[contains(@name,\""+GLOSSARY_SHORTDESC_KEY+"\")]","string");

			// These values replace the defaults and end up in the HTML header written by
			// transformGlossaryTopics.
			tu.setTopicTitle(glossaryTitle);
			tu.setTopicShortDesc(glossarySDesc);
			
		} catch (Exception e) {
			System.err.println("Exception Occurred :  \n "+e);
			System.err.println("Exception stacktrace : \n" +GetStackTraceAsString(e));
			throw e;
		}
		return tu;
	}
	
	/**
	 * Command-line entry point. It needs at least five arguments; those beyond the fifth are
	 * ignored. The ExecStatus system property records the outcome as "true" or "false", for this
	 * JVM only.
	 */
	public static void main(String[] args) {
		{	
			// getProperties returns the live system properties, so the final print shows the value
			// set later by setProperty.
			Properties prop = System.getProperties();
			System.out.println("ExecStatus is :" +prop.getProperty("ExecStatus"));
			System.out.println(prop.getProperty("ExecStatus"));
			int argsLength = args.length;
			System.out.println(String.format("Total Arguments are : ({%d})", argsLength));
			// Too few arguments print the usage text and return without setting ExecStatus.
			if (argsLength < 5) {
				System.err.println("Incorrect Arguments. ");
				System.out.println("Check below :");
				System.out.println(USAGE);
				return;
			}
			String ditaMapFilePath = args[0];
			String ditaotTempDirPath = args[1];
			String ditaotOutDirPath = args[2];
			String ditaotpluginDirPath = args[3];
			String actionToBePerformed = args[4];
			HashMap<String, String> cmdArguments = new HashMap<String, String>();
			cmdArguments.clear();
			cmdArguments.put(DITAMAPFILEPATH_KEY, ditaMapFilePath);
			cmdArguments.put(DITAOTTEMPDIRPATH_KEY, ditaotTempDirPath);
			cmdArguments.put(DITAOTOUTDIRPATH_KEY, ditaotOutDirPath);
			cmdArguments.put(DITAOTPLUGINDIRPATH_KEY, ditaotpluginDirPath);
			cmdArguments.put(DITAOTACTION_KEY, actionToBePerformed);
			
			TopicsUtilities tutils = new TopicsUtilities();

			// The same instance is passed as both receiver and argument, which keeps the duplicate
			// check and the collected list on one object.
			if (!tutils.generateGlossaryTopicReferences(cmdArguments,tutils)) {
				System.err.println("Generating Glossary Topics collated failed.");
				System.setProperty("ExecStatus","false");
				return;
			}
			
			// Only reached after a true result from generateGlossaryTopicReferences.
			System.setProperty("ExecStatus","true");

			System.out.println("ExecStatus is :" +prop.getProperty("ExecStatus"));
		}
		
		}
}
