/*
 * Mutable record of one offline course: every field is a String set and read through plain getters
 * and setters, with no validation or conversion, so dates, codes and the lecture number keep
 * whatever text the caller stored.
 */
package com.lorralio.kspace.offline;

public class OfflineCourseInfo {

    private String subjectName;
    private String courseId;
    private String status;
    /**
     * Dates are kept as raw text; nothing here checks their format, so any parsing is left to the
     * caller.
     */
    private String startDate;
    private String endDate;
    private String teacherName;
    private String subjectCode;
    private String classCode;
    private String lectureTime;

	/**
	 * The lecture number is also text, so comparing or sorting it numerically needs a conversion
	 * by the caller.
	 */
	private String  	lectureNo;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDatte) {
		this.startDate = startDatte;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getLectureTime() {
		return lectureTime;
	}

	public void setLectureTime(String lectureTime) {
		this.lectureTime = lectureTime;
	}

	public String getLectureNo() {
		return lectureNo;
	}

	public void setLectureNo(String lectureNo) {
		this.lectureNo = lectureNo;
	}
}
