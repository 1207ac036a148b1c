/*
 * Wraps DOM and XPath lookups over documents parsed by TopicXMLReader.ReadXML. The list-returning
 * lookups turn zero matches into null, so callers test for null rather than length. The attribute
 * and tag-content helpers turn a missing attribute or tag into an empty string.
 */
package com.selnenia.action.tasks;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopicsXMLHelper extends TopicXMLReader{
	
	public TopicsXMLHelper(){
	
	}
	
	public Document getDocument(String filePath){
		
		return ReadXML(filePath);
	
	}
	
	public NodeList getNodeList(Document doc, String tagElementname){
		
		NodeList tagNodeList = null;
		
		tagNodeList = doc.getElementsByTagName(tagElementname);
		
		if(tagNodeList!=null && getNodeListCount(tagNodeList)!=0){
			return tagNodeList;
		}
		return null;
	}
	
	/**
	 * Evaluates the expression as a node set against doc, logs the match count to standard output,
	 * and returns null when nothing matches.
	 */
	public NodeList getExpressionAsNodeList(Document doc, String xpathExpression) throws XPathExpressionException{	
				
		XPath xpath = XPathFactory.newInstance().newXPath();
	
		NodeList nodelist = (NodeList) xpath.compile(xpathExpression).evaluate(doc, XPathConstants.NODESET);

		System.out.println(String.format("[%s] nodes found for Expression (%s).", getNodeListCount(nodelist), xpathExpression));
		
		if(nodelist!=null && getNodeListCount(nodelist)!=0){
			return nodelist;
		}
		return null;
	}
	
	
	/**
	 * returnType is matched ignoring case: "node" gives a Node or null, "nodelist" a NodeList or
	 * null when empty, "string" a String, "number" a Double and "bool" a Boolean. Any other value
	 * returns null.
	 */
	public Object getXpathResultBy(Document doc, String xpathExpression, String returnType) throws XPathExpressionException{
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		Object xpathResult = null;
		
		switch(returnType.toLowerCase()){
		
	 	case "node":		 		 	
			xpathResult = xpath.compile(xpathExpression).evaluate(doc, XPathConstants.NODE);
			break;
			
		case "nodelist":		 		 	
			xpathResult = xpath.compile(xpathExpression).evaluate(doc, XPathConstants.NODESET);
			if(xpathResult==null || getNodeListCount((NodeList) xpathResult)== 0){
				return null;
			}		
			break;
			
		case"string":		 		 
			xpathResult = xpath.compile(xpathExpression).evaluate(doc, XPathConstants.STRING);			
			break;
			
		case "number":
			xpathResult = xpath.compile(xpathExpression).evaluate(doc, XPathConstants.NUMBER);
			break;
			
		case "bool":
			xpathResult = xpath.compile(xpathExpression).evaluate(doc, XPathConstants.BOOLEAN);
			break;
		}	
		
		return xpathResult;
	}
	
	/**
	 * getAttributes is null for nodes other than elements, so passing such a node throws
	 * NullPointerException.
	 */
	public Node getAttributeNode(Node node, String attributeTagElName){
		Node attrNodeValue = null;
		attrNodeValue = node.getAttributes().getNamedItem(attributeTagElName);
		return attrNodeValue;
	}
	
	public String getNodeContentBy(NodeList nodelist, String attrNodeName, String filterValue, String fetchNodeName){
		/*
		 * From the NodeList filter the element with attrNode Name(xpath) and value
		 * and return the value of fetchNodeName(xpath)
		 */
		
		String returnValue = null;
		Node itemnode;
		
		for(int i=0; i< getNodeListCount(nodelist); i++){
			itemnode = nodelist.item(i);
			
			if(itemnode!=null){
				
				// getAttributeNodeContent gives "" rather than null for a missing attribute, so
				// this is never null, and a null filterValue never matches.
				String attrNodeValue = getAttributeNodeContent(itemnode, attrNodeName);
				
				if(attrNodeValue.equalsIgnoreCase(filterValue)){
					
					returnValue = getAttributeNodeContent(itemnode, fetchNodeName);
					
					break;
				}
			}	
		}		
					
		// Null when no item matches; otherwise the matching item's fetchNodeName value, which is
		// "" if that attribute is absent.
		return returnValue;
	}
	
	/**
	 * Returns "" when the node has no such attribute.
	 */
	public String getAttributeNodeContent(Node node, String attriuteTagElName){
		Node attrNode = getAttributeNode(node, attriuteTagElName);
		String attrNodeValue="";
		
		if(attrNode!=null){
			
			if(attrNode.getNodeValue()!=null && attrNode.getNodeValue() != ""){
				attrNodeValue = attrNode.getNodeValue();
			}
			else{
				attrNodeValue = attrNode.getTextContent().trim();
			}
		}	
		return attrNodeValue;
	}

	/**
	 * For an attribute node the value and the text content are the same string, so each value is
	 * printed twice.
	 */
	public void printAttributes(Node node){
		
		NamedNodeMap attrMap = node.getAttributes();

		for(int i=0; i< attrMap.getLength();i++){
			Node attrNode = attrMap.item(i);
		 
		 System.out.println(attrNode.getNodeValue());
		 System.out.println(attrNode.getTextContent());
		}
	}
	

	/**
	 * Returns the trimmed text of the first tagName element in document order, including all
	 * descendant text, or "" if there is none.
	 */
	public String getDocumentNodeContent(Document doc, String tagName){
		String tagElVal = "";
		
		if(doc.getElementsByTagName(tagName)!=null && doc.getElementsByTagName(tagName).getLength()!=0){
			
			tagElVal = doc.getElementsByTagName(tagName).item(0).getTextContent().trim();
		}
		
		return tagElVal;
	}
	
	/**
	 * A null list throws NullPointerException.
	 */
	public int getNodeListCount(NodeList nodelist){
		return nodelist.getLength();
	}
}
