/*
 * Reads and writes glossary topic XML with the JDK DOM and transform APIs. ReadXML parses a file
 * with DTD loading and external entities switched off. createXML builds a topic whose body has one
 * section per glossary node from TopicsUtilities and writes it as UTF-8 with a DITA topic DOCTYPE.
 * createMetFile copies the ishobject element of the .met file named after the first glossary
 * topic, sets its ishref, and writes it as UTF-16. Checked exceptions are caught and printed to
 * standard error, so a failure shows up as a null result or an unwritten file.
 */
package com.selnenia.action.tasks;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TopicXMLReader extends UtilitiesFunctions{
	
	/**
	 * Parses filePath into a DOM and normalizes it, which merges adjacent text nodes. Any
	 * exception, such as a missing file or malformed XML, is printed and null is returned, so
	 * callers must check the result.
	 */
	public Document ReadXML(final String filePath) {

		Document doc = null;
		try {
			   File file = new File(filePath);
		      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        dbf.setValidating(false);
		        dbf.setNamespaceAware(true);
		        dbf.setFeature("http://xml.org/sax/features/namespaces", false);
		        dbf.setFeature("http://xml.org/sax/features/validation", false);
		        // These two features stop the parser from fetching a DTD named in the DOCTYPE, so
		        // files written by writeXMLFile, whose DOCTYPE points at a local file path, still
		        // parse where that path does not exist.
		        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		        // do not resolve external entities declared in the document
		        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        
		      DocumentBuilder db = dbf.newDocumentBuilder();
		      doc = db.parse(file);
		      doc.getDocumentElement().normalize();
	    }
		 catch (Exception e) {
			System.err.println(GetStackTraceAsString(e));
		}
		
			return doc;

	}

	/**
	 * Returns a detached topic element that the caller must append, with filename docId plus
	 * ".xml" (so "GUID-1" gives "GUID-1.xml"), docid docId and a fixed "Glossary" title. If docId
	 * is null, the concat throws, the catch prints it, and the element comes back with no
	 * attributes.
	 */
	Element createTOCTopicNode(Document doc,String docId,String glossaryNodeTOCFile) 
	{
		Element topicEl = null;
		try
		{
			
			
			   topicEl = doc.createElement("topic"); // <topic>
		     topicEl.setAttribute("filename", docId.concat(".xml"));
			   topicEl.setAttribute("docid", docId);
		     topicEl.setAttribute("TopicTitle", "Glossary");
			             
		     

		}
		catch(Exception e)
		{
			System.err.println("Exception Occurred :  \n " + e.getMessage());
		}
		return topicEl;
	}
	
	/**
	 * Keeps the first hyphen-separated group of a random UUID, which is 8 hex digits, upper-cased:
	 * a UUID starting "3f2a9c1e-" gives "3F2A9C1E".
	 */
	public String GetNewCID()
 	{
 		return new GUIDGenerator().getID().split("-")[0].toUpperCase();
 		
 	}
	
	/**
	 * Does nothing when the glossary list is null or empty, or when the .met file has no ishobject
	 * element.
	 */
	void createMetFile(String finalGlossarymetFile,TopicsUtilities tu, String glossaryGUID) 
	{
		try 
		{

			
			ArrayList<TopicNodeDetails> glossaryNodeList = tu.getGlossaryTopicsList();
			
			TopicNodeDetails topicNode = (glossaryNodeList != null && !glossaryNodeList.isEmpty()) ? glossaryNodeList.get(0) : null;
			
			if(topicNode != null)
			{
				String topicFile = topicNode.getHref();
				// String.replace changes every ".xml" in the href, not only the extension.
				String topicMetFile = topicFile.replace(".xml", ".met");
				
				Path metFileParentPath = Paths.get(finalGlossarymetFile).getParent();
				
				// Example: finalGlossarymetFile "/out/G.met" and href "GUID-1.xml" read
				// "/out/GUID-1.met". A finalGlossarymetFile with no parent folder makes getParent
				// return null and this line throw.
				Path glossaryMetTopicFilePath = Paths.get(metFileParentPath.toString(),topicMetFile);
				
				// If the .met file cannot be read, ReadXML returns null and the next line throws a
				// NullPointerException, which propagates because only ParserConfigurationException
				// is caught.
				Document metFileDoc = ReadXML(glossaryMetTopicFilePath.toString());
				
				NodeList importedNodeList = metFileDoc.getElementsByTagName("ishobject");			

				 Node rootishObjectNode = null;
				 
				 if(importedNodeList != null && importedNodeList.getLength() != 0)
				    {
						  rootishObjectNode = importedNodeList.item(0);
						  
						    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
							DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
							Document doc = docBuilder.newDocument();					
				  		
							// Cloning leaves the parsed .met document unchanged. adoptNode then
							// moves the copy into the new document, which appendChild needs,
							// because a node owned by another document raises WRONG_DOCUMENT_ERR.
							Node clonedNode = rootishObjectNode.cloneNode(true);
							// getNamedItem returns null when the element has no ishref attribute,
							// and this call then throws.
							clonedNode.getAttributes().getNamedItem("ishref").setNodeValue(glossaryGUID);
							
							doc.adoptNode(clonedNode);
							doc.appendChild(clonedNode);		
							
							HashMap<String,String> outputKeyProperties = new HashMap<String,String>(); 
							outputKeyProperties.put("indent", "yes");
							outputKeyProperties.put("encoding", "utf-16");
							outputKeyProperties.put("omit-xml-declaration", "no");
							outputKeyProperties.put("method", "xml");
						
							// Written as UTF-16 with an XML declaration and no DOCTYPE, since
							// createDocType is false.
							writeXMLFile(doc,finalGlossarymetFile,outputKeyProperties,false);
				    }
			}
		     
			} 
			        catch (ParserConfigurationException e) 
				{
					System.err.println(GetStackTraceAsString(e));
				}
	
	}

	/**
	 * Builds the glossary topic: a title with a fresh GUID id, a shortdesc, and a body holding one
	 * section per glossary node. It then writes the topic as UTF-8 with the DITA topic DOCTYPE.
	 */
	void createXML(final String filepath,TopicsUtilities tu) {
		try {

		  DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("topic");
			// The id is the file's own name up to its first dot. Example: "/out/GUID-AB.xml"
			// gives "GUID-AB".
			rootElement.setAttribute("id", Paths.get(filepath).getFileName().toString().split("\\.")[0]);
			rootElement.setAttribute("xml:lang",tu.getPublishLanguage());
			doc.appendChild(rootElement);
			Element titleElement = doc.createElement("title");
			titleElement.setAttribute("id", new GUIDGenerator().GetGUID().toUpperCase());
			titleElement.setTextContent(tu.getTopicTitle());
			rootElement.appendChild(titleElement);
			Element shortdescElement = doc.createElement("shortdesc");
			shortdescElement.setAttribute("cid", GetNewCID());
			shortdescElement.setTextContent(tu.getTopicShortDesc());
			rootElement.appendChild(shortdescElement);
			Element bodyElement = doc.createElement("body");
			bodyElement.setAttribute("cid", GetNewCID());
			
			ArrayList<TopicNodeDetails> glossaryTopicnodes = tu.getGlossaryTopicsList();
			
			
			// A null glossary list throws NullPointerException here, while an empty one gives an
			// empty body element.
			for(TopicNodeDetails tnd:glossaryTopicnodes)
			       {
			    	           // Example: href "guid-ab12-cd.xml" gives topicguid "GUID-AB12-CD"
			    	           // (cut at the first dot), guidString "AB12CD" and section id
			    	           // "Section_AB12CD"; an href with no dot makes substring throw.
			    	           String topicguid = tnd.getHref().substring(0, tnd.getHref().indexOf(".")).toUpperCase();
			    	           String  guidString = topicguid.replace("-","").toUpperCase().replace("GUID","");
			    	           String sectguidid = "Section".concat("_").concat(guidString);
				                 Element sectionElement = doc.createElement("section");
				                 
									sectionElement.setAttribute("id",sectguidid);										
									Element sectionTitleElement = doc.createElement("title");
									// The section title takes the hyphenated upper-case stem while
									// the section takes the "Section_" form, so the two ids
									// differ.
									sectionTitleElement.setAttribute("id",topicguid);
									sectionTitleElement.setTextContent(tnd.getTopicGlossaryTerm());
									sectionElement.appendChild(sectionTitleElement);
									Element sectionGlossDefElement = doc.createElement("p");
									sectionGlossDefElement.setAttribute("cid", GetNewCID());
									sectionGlossDefElement.setTextContent(tnd.getTopicGlossaryDef());
									sectionElement.appendChild(sectionGlossDefElement);
									Element sectionGlossAcrnymElement = doc.createElement("p");
									sectionGlossAcrnymElement.setAttribute("cid", GetNewCID());
									sectionGlossAcrnymElement.setTextContent(tnd.getTopicGlossaryAcronym());
									sectionElement.appendChild(sectionGlossAcrnymElement);
									Element sectionGlossSynonymElement = doc.createElement("p");
									sectionGlossSynonymElement.setAttribute("cid", GetNewCID());
									sectionGlossSynonymElement.setTextContent(tnd.getTopicGlossarySynonym());
									sectionElement.appendChild(sectionGlossSynonymElement);
									
									bodyElement.appendChild(sectionElement);				
							}
			rootElement.appendChild(bodyElement);			
			
			
			HashMap<String,String> outputKeyProperties = new HashMap<String,String>(); 
			outputKeyProperties.put("indent", "yes");
			outputKeyProperties.put("encoding", "utf-8");
			outputKeyProperties.put("omit-xml-declaration", "no");
			outputKeyProperties.put("method", "xml");
			writeXMLFile(doc,filepath,outputKeyProperties,true);
		
		} catch (ParserConfigurationException e) {
			System.err.println(GetStackTraceAsString(e));
		}

	}

	 /**
	  * Overwrites filepath with fileContent in the platform default charset, creating the file if
	  * it is absent. A missing parent folder makes FileWriter throw IOException, which is printed.
	  */
	 void WriteLibraryListToOutputFile(final String filepath,String fileContent) {
			
		   FileWriter fw = null;
		   BufferedWriter bw = null;
		    try {
		    	
		    	File file = new File(filepath);		    	
		    	StringBuilder sb = new StringBuilder();	    	
		    	sb.append(fileContent);
		    	
				 // if file doesnt exists, then create it
				 fw = new FileWriter(file.getAbsoluteFile());
		      bw = new BufferedWriter(fw);
			  bw.write(sb.toString());
			  bw.close();

		    } 
		    catch (IOException e) {
		        System.err.println(GetStackTraceAsString(e));
		    }
		    finally
		    {
		    	// Closing bw again after the close in the try has no effect. Closing bw also
		    	// closes fw, so the later close of fw has no effect either.
		    	try {
		    		if (bw != null)
						bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	try {
		    		if (fw != null)
		    			fw.close();
		    	} catch (IOException e) {
		    		System.err.println(GetStackTraceAsString(e));
		    	}

		    }
		 }	
	
	/**
	 * Copies every entry of outputpropertyKeyValues onto the Transformer as an output property, so
	 * callers choose indent, encoding and method per file. When createDocType is true, the DITA
	 * topic public and system IDs are added so the output begins with a DOCTYPE.
	 */
	void writeXMLFile(Document doc,String outFilePath,HashMap<String,String> outputpropertyKeyValues,boolean createDocType)
	{		
		try {
		
		// write the content into xml file
			      DOMSource source = new DOMSource(doc);
				  TransformerFactory transformerFactory = TransformerFactory.newInstance();
			      Transformer transformer;
			  
				 transformer = transformerFactory.newTransformer();

					doc.setXmlStandalone(true);
					// assign all the required Output properties
					Iterator<String> keysIt = outputpropertyKeyValues.keySet().iterator();
					
					while(keysIt.hasNext())
					{
						final String key = keysIt.next();
						final String value = outputpropertyKeyValues.get(key);
						transformer.setOutputProperty(key,value);
					}	
					
					if(createDocType)
					{
						DOMImplementation domimpl = doc.getImplementation();
					      // This DocumentType is never attached to doc; it only carries the two
					      // IDs into the output properties below.
					      DocumentType docType = domimpl.createDocumentType("topic", "-//OASIS//DTD DITA Topic//EN","file:///E:/InfoShare/Web/Author/ASP/DocTypes/dita-oasis/1.2/technicalContent/dtd/topic.dtd");					      
					        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,docType.getPublicId());
					        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,docType.getSystemId());			  						
					}
					    
				    // FileOutputStream truncates an existing file, and try-with-resources closes
				    // the stream even when transform throws.
				    try (FileOutputStream stream = new FileOutputStream(outFilePath))
				    {
				    StreamResult result = new StreamResult(stream);
	                transformer.transform(source, result);
				    }
			
		} catch (TransformerException | IOException e) {
			    System.err.println("Exception Occurred :  \n " + e);
			    System.err.println("Exception stacktrace : \n" + GetStackTraceAsString(e));
		} 
	}
	
	/**
	 * Serializes doc as it is, setting only the encoding, with no indentation or DOCTYPE. The
	 * transformer encodes the bytes in the encoding it declares, which for a parsed document with
	 * a declared encoding is that one rather than encodingFormat.
	 */
	void WriteUpdateFile(Document doc,String outFilePath,String encodingFormat)
	{		
		try {
		
		// write the content into xml file
			      DOMSource source = new DOMSource(doc);
				  TransformerFactory transformerFactory = TransformerFactory.newInstance();
			      Transformer transformer;
			  
				 transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.ENCODING, encodingFormat);
					
					doc.setXmlStandalone(true);

					
				    try (FileOutputStream stream = new FileOutputStream(outFilePath))
				    {
				    StreamResult result = new StreamResult(stream);
	                transformer.transform(source, result);
				    }
			
		} catch (TransformerException | IOException e) {
			    System.err.println("Exception Occurred :  \n " + e);
			    System.err.println("Exception stacktrace : \n" + GetStackTraceAsString(e));
		} 
	
	
	}
}
