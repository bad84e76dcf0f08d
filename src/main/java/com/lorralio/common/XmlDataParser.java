/*
 * Turns an XML document fetched from a URL into three parallel lists and then answers path-based
 * queries against them. Each entry is keyed by its element path joined with backslashes. An
 * element with attributes adds a "type" entry holding its first attribute, and each text event
 * adds a "value" entry. getFileInfo and getSyncItems walk the entries in document order and use
 * the numeric first attribute of two nested elements to pick one item.
 */
package com.lorralio.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDataParser {
	/**
	 * Returns a map of "keys", "types" and "values" lists in which index k describes one entry, or
	 * null if fetching or parsing throws. For <a><b id="1">x</b></a>, the lists are ["a\b","a\b"],
	 * ["type","value"] and [{id=1},{value=x}]; element a adds nothing because it has no
	 * attributes.
	 */
	public static HashMap parseXml(String urlParam) {
		
		/******************************************************************************************************
		* XML구조 유형을 파악한다.
		* return : 
		* 순수 node 구조와 node별 value값을 분리하여 각각 ArrayList에 넣어 HashMap으로 반환한다.
		******************************************************************************************************/
		HashMap result = new HashMap();
		URL url = null;
		XmlPullParser parser = null;
	
		ArrayList nodeNames = new ArrayList();
		ArrayList nodeTypes = new ArrayList();
		ArrayList nodeValues = new ArrayList();
		int parserEvent = XmlPullParser.START_DOCUMENT;
		// Holds the path of the element that is currently open; it is "" at document level.
		String xmlTag = "";
		
		try {
			
			url = new URL(urlParam);
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        parser = factory.newPullParser();
	        parser.setInput(url.openStream(), null);
	        parserEvent = parser.getEventType(); 
	       
            while(parserEvent != XmlPullParser.END_DOCUMENT) { 
                switch(parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                    	if ("".equals(xmlTag)) {
                    		xmlTag = parser.getName();
                    	} else {
                    		xmlTag = xmlTag + "\\" + parser.getName();
                    	}
                    	
                    	HashMap hmAttr = new HashMap();
                    	// Only attribute 0 is stored, so each entry keeps just its first
                    	// attribute; the query methods rely on this by reading keySet()[0] as that
                    	// single attribute.
                    	for(int i=0 ; i < parser.getAttributeCount() ; i++) {
                    		if (i == 0) {
                    			nodeNames.add(xmlTag);
                    			nodeTypes.add("type");
                    			hmAttr.put(parser.getAttributeName(i) , parser.getAttributeValue(i));
                    		}
                    	}
                    	
                    	if (parser.getAttributeCount() > 0) {
                    		nodeValues.add(hmAttr);
                    	}
                    	
                        break;
                    case XmlPullParser.END_TAG:
                    	// Drops the last path segment, so "a\b\c" becomes "a\b". split takes a
                    	// regex, so "\\\\" matches one backslash. Closing the root element leaves
                    	// "" again.
                    	String[] arrStr = xmlTag.split("\\\\");
                    	xmlTag = "";
                		for (int i=0; i<arrStr.length-1; i++) {
                			if (i == 0) {
                				xmlTag = arrStr[i];
                			} else {
                				xmlTag = xmlTag + "\\" + arrStr[i];
                			}
                		}

                        break;
                    case XmlPullParser.TEXT:
                    	// Each text event is stored under the path of the element that encloses
                    	// it.
                    	nodeNames.add(xmlTag);
                    	nodeTypes.add("value");
                    	HashMap hmVal = new HashMap();
                    	hmVal.put("value", parser.getText());
                    	nodeValues.add(hmVal);
                        break;
                }
		        parserEvent = parser.next();
           	}

            result.put("keys",      nodeNames);
            result.put("types", 	nodeTypes);
            result.put("values",nodeValues);            
            
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the matching value maps keyed by Integer 0, 1, 2 and so on, in document order. A
	 * nodeType other than "type" or "value" gives an empty map. If an exception occurs, it is
	 * printed and the entries found so far are returned.
	 */
	public static HashMap findEntries(HashMap xmlData, String xmlPath, String nodeType){
		/******************************************************************************************************
		* return 해당 xmlPath에 대한 nodeType(type/value)별 값
		******************************************************************************************************/
		HashMap result = new HashMap();
		try {
			ArrayList al1 = (ArrayList)xmlData.get("keys");
			ArrayList al2 = (ArrayList)xmlData.get("types");
			ArrayList al3 = (ArrayList)xmlData.get("values");
			
			for (int k=0; k<al1.size(); k++) {
				String sKeys = String.valueOf(al1.get(k));
				String sTypes = String.valueOf(al2.get(k));
				HashMap hmValues = (HashMap)al3.get(k);
				
				if (sTypes.equals("type") && nodeType.equals("type")) {	//TAG
					if (xmlPath.equals(sKeys)) {
						result.put(result.size(), hmValues);
					}
				} else if (sTypes.equals("value") && nodeType.equals("value")) {	//VALUE
					if (xmlPath.equals(sKeys)) {
						result.put(result.size(), hmValues);						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Counts only "value" entries whose path equals xmlPath. For texts "x" then "y" at that path,
	 * idx 1 gives "y" and idx 2 gives null.
	 */
	public static String getValueAt(HashMap xmlData, String xmlPath, int idx){
		/******************************************************************************************************
		* return 해당 xmlPath의 idx(zero-base) 번째 Text값
		******************************************************************************************************/
		String result = null;
		try {
			int cnt = 0;
			ArrayList al1 = (ArrayList)xmlData.get("keys");
			ArrayList al2 = (ArrayList)xmlData.get("types");
			ArrayList al3 = (ArrayList)xmlData.get("values");
			
			for (int k=0; k<al1.size(); k++) {
				String sKeys = String.valueOf(al1.get(k));
				String sTypes = String.valueOf(al2.get(k));
				HashMap hmValues = (HashMap)al3.get(k);
				
		
				if (sTypes.equals("value")){	//VALUE
					if (xmlPath.equals(sKeys)) {
						if (cnt == idx) {
							result = String.valueOf(hmValues.get("value"));		
							break;
						} else {
							cnt++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static JSONObject getFileInfo(HashMap xmlData, String SKey1, int sIdx1, String SKey2, int sIdx2){
		/******************************************************************************************************
		* return SKey1의 sIdx1 번째 항목 중 SKey2의 sIdx2 번째 항목의 mainFile/subFile 타입과 값을 가져온다.
		******************************************************************************************************/
		JSONObject result = null;
		try {
			ArrayList al1 = (ArrayList)xmlData.get("keys");
			ArrayList al2 = (ArrayList)xmlData.get("types");
			ArrayList al3 = (ArrayList)xmlData.get("values");
		
			String mainType = "";
			String mainFile = "";
			String subType = "";
			String subFile = "";
			int syncTotalPage = 0;
			String sTemp = "";
			boolean bFlag1 = false;
			boolean bFlag2 = false;
			
			for (int k=0; k<al1.size(); k++) {
				String sKeys = String.valueOf(al1.get(k));
				String sTypes = String.valueOf(al2.get(k));
				HashMap hmValues = (HashMap)al3.get(k);
				
				
				// SKey1의 인덱스 번호가 sIdx1보다 커지면 break;
				if (sTypes.equals("type") && SKey1.equals(sKeys)) {
					// The first attribute of the SKey1 element is read as its number; a
					// non-numeric value throws, and the method then returns null.
					String sKey = hmValues.get(hmValues.keySet().toArray()[0].toString()).toString();
					if (Integer.parseInt(sKey) == sIdx1) {
						bFlag1 = true;
					} else {
						bFlag1 = false;
					}
					
					// Stopping early is correct only if the numbers rise in document order. For
					// example, with sIdx1 = 2 and items numbered 1, 2, 3, the loop stops at item
					// 3.
					if (Integer.parseInt(sKey) > sIdx1) {
						break;
					}
				}
				
				// SKey2의 인덱스 번호가 sIdx2보다 커지면 break;
				if (bFlag1 == true && sTypes.equals("type") && SKey2.equals(sKeys)) {
					// Inside the chosen SKey1 item, the SKey2 element is matched the same way.
					// bFlag2 then stays true for every later entry until another SKey2 element or
					// the break.
					String sKey = hmValues.get(hmValues.keySet().toArray()[0].toString()).toString();
					if (bFlag1 == true && Integer.parseInt(sKey) == sIdx2) {
						bFlag2 = true;
					} else {
						bFlag2 = false;
					}
					
					if (Integer.parseInt(sKey) > sIdx2) {
						break;
					}
				}
				
				// 선택된 항목의 데이터 파싱
				if (bFlag2 == true) {
					// hmValues has one key: an attribute name for "type" entries, or "value" for
					// text entries.
					String sKey = hmValues.keySet().toArray()[0].toString();
					String sValue = hmValues.get(sKey).toString();
					
					sTemp = "";
					String[] strArr = null;
					if (sKeys.length() > 0) {
						sTemp = sKeys.replace("\\", "|");
					}
					
					strArr = sTemp.split("[|]");
					// Only the last path segment is compared, so mainFile, subFile and subFileSync
					// match at any depth below the chosen item.
					String serachStr = strArr[strArr.length-1];
					
					// The type of a mainFile or subFile element must be its first attribute, named
					// type, and its file name is its text. The totalPage of subFileSync must parse
					// as an integer.
					if (sTypes.equals("type") && "mainFile".equals(serachStr) && "type".equals(sKey)) {
						mainType = sValue;
					}
					
					if (sTypes.equals("value") && "mainFile".equals(serachStr) && "value".equals(sKey)) {
						mainFile = sValue;
					}
					
					if (sTypes.equals("type") && "subFile".equals(serachStr) && "type".equals(sKey)) {
						subType = sValue;
					}

					if (sTypes.equals("value") && "subFile".equals(serachStr) && "value".equals(sKey)) {
						subFile = sValue;
					}
					
					if (sTypes.equals("type") && "subFileSync".equals(serachStr) && "totalPage".equals(sKey)) {
						syncTotalPage = Integer.parseInt(sValue);
					}
					
				}
			}
			// Any field not found stays "", syncTotalPage stays "0", and tag is always "".
			result = new JSONObject();
			result.put("mainType", mainType);
			result.put("mainFile", mainFile);
			result.put("subType", subType);
			result.put("subFile", subFile);
			result.put("syncTotalPage", String.valueOf(syncTotalPage));
			result.put("tag", "");
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Picks the item as getFileInfo does, but without any early stop, and returns {start, value}
	 * pairs from its sync elements. A non-matching SKey1 number clears both flags, so only entries
	 * under the chosen item count.
	 */
	public static ArrayList<JSONObject> getSyncItems(HashMap xmlData, String SKey1, int sIdx1, String SKey2, int sIdx2){
		/******************************************************************************************************
		* return SKey1의 sIdx1 번째 항목 중 SKey2의 sIdx2 번째 항목의 sync(start, value) 목록을 가져온다.
		******************************************************************************************************/
		ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		try {
			ArrayList al1 = (ArrayList)xmlData.get("keys");
			ArrayList al2 = (ArrayList)xmlData.get("types");
			ArrayList al3 = (ArrayList)xmlData.get("values");
		
			String sKeys;
			String sTypes;
			HashMap hmValues;
			
			String start = "";
			String value = "";
			String[] strArr;
			String serachStr;
			boolean bFlag1 = false;
			boolean bFlag2 = false;
			int syncTotalPage = 0;
			
			for (int k=0; k<al1.size(); k++) {
				sKeys = String.valueOf(al1.get(k));
				sTypes = String.valueOf(al2.get(k));
				hmValues = (HashMap)al3.get(k);
				
				
				// SKey1의 인덱스 번호가 sIdx1인지 확인
				if (sTypes.equals("type") && SKey1.equals(sKeys)) {
					String sKey = hmValues.get(hmValues.keySet().toArray()[0].toString()).toString();
					if (Integer.parseInt(sKey) == sIdx1) {
						bFlag1 = true;
					} else {
						bFlag1 = false;
						bFlag2 = false;
					}
				}
				
				// SKey2의 인덱스 번호가 sIdx2인지 확인
				if (bFlag1 == true && sTypes.equals("type") && SKey2.equals(sKeys)) {
					String sKey = hmValues.get(hmValues.keySet().toArray()[0].toString()).toString();
					if (bFlag1 == true && Integer.parseInt(sKey) == sIdx2) {
						bFlag2 = true;
					} else {
						bFlag2 = false;
					}
				}
				
				// 선택된 항목의 데이터 파싱
 				if (bFlag2 == true) {
					String sKey = hmValues.keySet().toArray()[0].toString();
					String sValue = hmValues.get(sKey).toString();
					
					String sTemp = "";
					if (sKeys.length() > 0) {
						sTemp = sKeys.replace("\\", "|");
					}
					
					strArr = sTemp.split("[|]");
					serachStr = strArr[strArr.length-1];
					
				    if (sTypes.equals("type") && "subFileSync".equals(serachStr) && "totalPage".equals(sKey)) {
						syncTotalPage = Integer.parseInt(sValue);
					}

					// Sync entries count only once subFileSync's totalPage, seen earlier in
					// document order, is above 0, and at most totalPage pairs are kept. With
					// totalPage 2 and three sync elements, the third is dropped.
					if (syncTotalPage > 0 && "sync".equals(serachStr)) {
					    
						if (sTypes.equals("type") && "sync".equals(serachStr) && "start".equals(sKey)) {
							start = sValue; 
						}
						
						if (sTypes.equals("value") && "sync".equals(serachStr) && "value".equals(sKey)) {
							value = sValue;
						}
						
					    // 싱크를 맞춘다.
						if (!value.equals("") && result.size() < syncTotalPage) {
							JSONObject item = new JSONObject();
							item.put("start", start);
							item.put("value", value);
							result.add(item);
							value = "";
						}
					}
 					
				}
			} 
			
		} catch (Exception e) {
			// On an exception, the pairs collected so far are returned instead of null.
			e.printStackTrace();
		}
		return result;
	}
	
}
