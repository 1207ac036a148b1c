/*
 * Sorts the held list in place by topic title, ignoring case, through the topics' own compareTo,
 * and returns that same list object.
 */
package com.selnenia.action.tasks;

import java.util.ArrayList;
import java.util.Collections;

public class TopicNodeSorter{
	
	ArrayList<TopicNodeDetails> topicDetail = new ArrayList<TopicNodeDetails>();
	
	public TopicNodeSorter(){}
	
	public TopicNodeSorter(ArrayList<TopicNodeDetails> topicDetails) {	
		this.topicDetail = topicDetails;
	}

	public ArrayList<TopicNodeDetails> getSortedTopicListBytTitle() {
		  Collections.sort(topicDetail);
		  return topicDetail;		 
	}	
}
