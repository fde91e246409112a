/*
 * Extends ProtocolData with a list of GCSubject; filterSubject narrows that list to subjects
 * matched by a SubjectType whose getBit() is 2.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GCSubject;
import cn.teltaren.xxt.db.bean.ProtocolData;
import cn.teltaren.xxt.db.bean.SubjectType;

import java.util.ArrayList;
import java.util.List;

public class GCSubjectResponse extends ProtocolData {
	
	private List<GCSubject> data;

	public List<GCSubject> getData() {
		return data;
	}

	public void setData(List<GCSubject> data) {
		this.data = data;
	}
	
	/**
	 * Builds a fresh list and assigns it to data, so a null or empty input leaves data as an empty
	 * list rather than null.
	 */
	public void filterSubject(){
		List<GCSubject> videoSubjects = new ArrayList<GCSubject>();
		if(this.data != null && this.data.size() > 0){
			for (GCSubject subject : this.data) {
				for (SubjectType subjectType : SubjectType.values()) {
					if(subjectType.hasValue(subject.getType())){
						switch (subjectType.getBit()) {
						case 2:
							videoSubjects.add(subject);
							break;

						default:
							break;
						}
					}
				}
			}
		}
		this.data = videoSubjects;
	}

}
