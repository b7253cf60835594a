/*
 * Converts a user topic configuration XML into a second XML that groups topics by component under
 * subscribe and publish sections. UserDefineTopic parses the input into three maps with
 * space-joined string keys: rootMap maps "subscribe" or "publish" to component names, cmpMap maps
 * "method component" to topic entries, and topicMap maps "method component entry" to function ids.
 * createUserDefineTopic then walks those maps in list order to build and pretty-print the output
 * document. Finally it calls changFile to turn escaped "&gt;" back into ">". The maps must be
 * filled before the output is built, because the builder only looks up keys the parser created.
 */
package lannedor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * All members are static and the class has no fields, so state passes between methods only through
 * the three maps.
 */
public class TopicConfig {
	/**
	 * Throws IOException when the output file cannot be opened or rewritten. A failure of the XML
	 * write itself is only printed, and changFile still rewrites whatever reached the file.
	 */
	public static void createUserDefineTopic(String workModeFilePath,
			String userConfigTopicFile,String userDefineTopicFile) throws IOException {
		
		// Fresh maps are made on each call, so nothing from an earlier conversion carries over.
		// UserDefineTopic fills them in place.
		Map<String, List<String>> rootMap = new HashMap<String, List<String>>();
		Map<String, List<String>> cmpMap = new HashMap<String, List<String>>();
		Map<String, List<String>> topicMap = new HashMap<String, List<String>>();
		UserDefineTopic(rootMap, cmpMap, topicMap,userConfigTopicFile);
		
		Document doc = DocumentHelper.createDocument();
		Element root=doc.addElement("root");
		
		// A subCmp section appears only when at least one subscribe topic was parsed; with none,
		// root stays without it, and pubCmp below follows the same rule.
		if(rootMap.containsKey("subscribe")){
			Element subCmpE = root.addElement("subCmp");
			List<String> subCmp = rootMap.get("subscribe");
			for(int i=0;i<subCmp.size();i++){
				Element cmpE = subCmpE.addElement("cmp");
				cmpE.addAttribute("cmpname", subCmp.get(i));
				Element subscribeE = cmpE.addElement("subscribe");
				// The parser adds a component to rootMap and to cmpMap in the same pass, so this
				// check only guards the lookup.
				if(cmpMap.containsKey("subscribe "+subCmp.get(i))){
					List<String> topicList = cmpMap.get("subscribe "+ subCmp.get(i));
					for(int j=0;j<topicList.size();j++){
						Element topicE = subscribeE.addElement("topic");
						// Each entry is "topicName FromID": with startCmp 3 and endCmp 7 it is
						// "Cmp3toCmp7 3", which splits into name Cmp3toCmp7 and FromID 3. This
						// matches the stored layout only when neither part contains a space.
						String [] str = topicList.get(j).split(" ");
						topicE.addAttribute("name", str[0]);
						topicE.addAttribute("FromID", str[1]);
						// The key is rebuilt from the split parts, e.g. "subscribe 7 Cmp3toCmp7
						// 3", so it finds the list only if the split gives back exactly the stored
						// strings.
						if(topicMap.containsKey("subscribe "+ subCmp.get(i)+" "+str[0]+" "+str[1])){
							List<String> dataStream = topicMap.get("subscribe "+ subCmp.get(i)+" "+str[0]+" "+str[1]);
							for(int k=0;k<dataStream.size();k++){
								Element dataStreamE = topicE.addElement("dataStream");
								// Subscribe streams put the interface_function id in end and leave
								// length and start empty; publish below puts the id in start
								// instead.
								dataStreamE.addAttribute("end", dataStream.get(k));
								dataStreamE.addAttribute("length", "");
								dataStreamE.addAttribute("start", "");
							}
						}
					}
				}
			}
		}
		if(rootMap.containsKey("publish")){
			Element pubCmpE = root.addElement("pubCmp");
			List<String> pubCmp = rootMap.get("publish");
			for(int i=0;i<pubCmp.size();i++){
				Element cmpE = pubCmpE.addElement("cmp");
				cmpE.addAttribute("cmpname", pubCmp.get(i));
				Element publishE = cmpE.addElement("publish");
				if(cmpMap.containsKey("publish "+pubCmp.get(i))){
					List<String> topicList = cmpMap.get("publish "+pubCmp.get(i));
					for(int j=0;j<topicList.size();j++){
						Element topicE = publishE.addElement("topic");
						// Publish entries are stored as "ToCmpName topicName", the reverse of the
						// subscribe order, so str[0] is the receiving component and str[1] the
						// topic name.
						String [] str = topicList.get(j).split(" ");
						topicE.addAttribute("pubPoll", "");
						topicE.addAttribute("ToCmpName", str[0]);
						topicE.addAttribute("name", str[1]);
						if(topicMap.containsKey("publish "+ pubCmp.get(i) + " " + str[0]+" "+str[1])){
							List<String> dataStream = topicMap.get("publish "+ pubCmp.get(i)+" "+str[0]+" "+str[1]);
							for(int k=0;k<dataStream.size();k++){
								Element dataStreamE = topicE.addElement("dataStream");
								dataStreamE.addAttribute("start", dataStream.get(k));
								dataStreamE.addAttribute("length", "");
								dataStreamE.addAttribute("end", "");
							}
						}
					}
				}
			}
		}
		
		// Pretty printing adds indentation and newlines, and any "&gt;" the writer emits is
		// reverted by changFile afterward.
		XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
		FileOutputStream fos=new FileOutputStream(userDefineTopicFile);
		writer.setOutputStream(fos);
		
		try {
			writer.write(doc);
			// close flushes the buffered output into the file; it is skipped when write throws.
			writer.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs only after the writer is closed, so it reads the complete file.
		changFile(userDefineTopicFile);
		
	}
	
	// Rewrites the file with escaped "&gt;" turned back into ">"
	public static void changFile(String userDefineTopicFile) throws IOException{
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(userDefineTopicFile),"utf-8")); 
		String str = "";
		// Every line, the last included, gets "\n", so the rewritten file always ends in a newline
		// and CRLF line endings become LF.
		while( (str = bufferedReader.readLine())  != null){
		stringBuffer.append(str + "\n");
		}
		bufferedReader.close();
		String data = stringBuffer.toString();
		
		// "&gt;" has no regex metacharacters, so it is replaced literally, everywhere in the file.
		data= data.replaceAll("&gt;",">");
		
		// The file is truncated and rewritten in UTF-8, the charset it was read with, so non-ASCII
		// names pass through unchanged.
		FileOutputStream fileOut=new FileOutputStream(new File(userDefineTopicFile));
		OutputStreamWriter output=new OutputStreamWriter(fileOut,"utf-8");
		output.write(data);
		output.flush();
		output.close();
	}
	
	/**
	 * Fills the three maps. A file that cannot be read or parsed throws IllegalArgumentException,
	 * so no topic file is written. A missing name attribute throws a NullPointerException, which is
	 * not caught here.
	 */
	public static void UserDefineTopic(Map<String, List<String>> rootMap,
			Map<String, List<String>> cmpMap,
			Map<String, List<String>> topicMap,String userConfigTopicFile) {

		File f = new File(userConfigTopicFile);
		SAXReader reader = new SAXReader();
		try {
			// setFeature can throw SAXException, which fails below before any part of the file is
			// read.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(f);
			Element root = doc.getRootElement();
			// Only direct children named subscribe or publish are handled; any other child is
			// skipped.
			Iterator<Element> it = root.elementIterator();
			while (it.hasNext()) {
				Element method = it.next();
				String methodName = method.getName();
				// These values are reset for each method element but not for each topic. A topic
				// that lacks startCmp, endCmp, funcName or the interface element reuses the value
				// from the previous topic in the same section.
				String cmpname = "";
				String topicName = " ";
				String FromID = "";
				String end = "";
				
				String ToCmpName = "";
				String start = "";
				
				String funcname = "";
				String funInterface = "";
				
				if (methodName.equals("subscribe")) {
					Iterator<Element> methodChild = method.elementIterator();
					while (methodChild.hasNext()) {
						Element topic = methodChild.next();
						Iterator<Element> topicChild = topic.elementIterator();
						while (topicChild.hasNext()) {
							Element cmpme = topicChild.next();
							// startCmp and endCmp must come before the function element within a
							// topic. Every other child is treated as a function element and uses
							// whatever names have been read so far.
							if(cmpme.getName().equals("startCmp")){
								FromID = cmpme.attribute("name").getValue();
								continue;
							}
							if(cmpme.getName().equals("endCmp")){
								cmpname = cmpme.attribute("name").getValue();
								continue;
							}
							// E.g. startCmp 3 and endCmp 7 give "Cmp3toCmp7".
							topicName ="Cmp"+ FromID+"to"+"Cmp"+cmpname;
							
							Iterator<Element> fun = cmpme.elementIterator();
							while(fun.hasNext()){
								Element fu = fun.next();
								// Inside a function element, funcName sets the function and any
								// other child sets the interface; when several appear, the last of
								// each wins.
								if(fu.getName().equals("funcName")){
									funcname = fu.attribute("name").getValue();
									continue;
								}
								funInterface = fu.attribute("name").getValue();
							}
							// E.g. interface Api and funcName send give "Api_send".
							end = funInterface +"_"+ funcname;
							
							// Each component is recorded once per method in first-seen order,
							// which sets the order of cmp elements in the output.
							if (rootMap.containsKey(methodName)) {
								List<String> list = rootMap.get(methodName);
								if (!list.contains(cmpname)) {
									list.add(cmpname);
									rootMap.put(methodName, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(cmpname);
								rootMap.put(methodName, list);
							}
							
							if (cmpMap.containsKey(methodName + " " + cmpname)) {
								List<String> list = cmpMap.get(methodName + " "
										+ cmpname);
								// Duplicates are dropped, so a topic between the same pair of
								// components is listed once even when several function elements
								// name it.
								if (!list.contains(topicName + " " + FromID)) {
									list.add(topicName + " " + FromID);
									cmpMap.put(methodName + " " + cmpname, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(topicName + " " + FromID);
								cmpMap.put(methodName + " " + cmpname, list);
							}
							
							// The topicMap key appends the cmpMap entry to the cmpMap key, e.g.
							// "subscribe 7 Cmp3toCmp7 3". It collects distinct end ids in
							// first-seen order.
							if (topicMap.containsKey(methodName + " " + cmpname
									+ " " + topicName + " " + FromID)) {
								List<String> list = topicMap.get(methodName
										+ " " + cmpname + " " + topicName + " "
										+ FromID);
								if (!list.contains(end)) {
									list.add(end);
									topicMap.put(methodName + " " + cmpname + " "
											+ topicName + " " + FromID, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(end);
								topicMap.put(methodName + " " + cmpname + " "
										+ topicName + " " + FromID, list);
							}
						}

					}

				} else if (methodName.equals("publish")) {
					Iterator<Element> methodChild = method.elementIterator();
					while (methodChild.hasNext()) {
						Element topic = methodChild.next();
						Iterator<Element> topicChild = topic.elementIterator();
						while (topicChild.hasNext()) {
							Element cmpme = topicChild.next();
							// Roles flip for publish: startCmp is the publishing component and
							// endCmp the receiver, while topicName keeps the start-to-end form.
							if(cmpme.getName().equals("startCmp")){
								cmpname = cmpme.attribute("name").getValue();
								continue;
							}
							if(cmpme.getName().equals("endCmp")){
								ToCmpName = cmpme.attribute("name").getValue();
								continue;
							}
							topicName ="Cmp"+ cmpname+"to"+"Cmp"+ToCmpName;
							
							Iterator<Element> fun = cmpme.elementIterator();
							while(fun.hasNext()){
								Element fu = fun.next();
								if(fu.getName().equals("funcName")){
									funcname = fu.attribute("name").getValue();
									continue;
								}
								funInterface = fu.attribute("name").getValue();
							}
							start = funInterface +"_"+ funcname;

							if (rootMap.containsKey(methodName)) {
								List<String> list = rootMap.get(methodName);
								if (!list.contains(cmpname)) {
									list.add(cmpname);
									rootMap.put(methodName, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(cmpname);
								rootMap.put(methodName, list);
							}
							
							if (cmpMap.containsKey(methodName + " " + cmpname)) {
								List<String> list = cmpMap.get(methodName + " "	+ cmpname);
								// Stored receiver first, which is the order createUserDefineTopic
								// expects when it splits the entry.
								if (!list.contains(ToCmpName + " " + topicName)) {
									list.add(ToCmpName + " " + topicName);
									cmpMap.put(methodName + " " + cmpname, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(ToCmpName + " " + topicName);
								cmpMap.put(methodName + " " + cmpname, list);
							}
							
							// Key e.g. "publish 3 7 Cmp3toCmp7"; the list holds distinct start ids
							// in first-seen order.
							if (topicMap.containsKey(methodName + " " + cmpname
									+ " " + ToCmpName + " " + topicName)) {
								List<String> list = topicMap.get(methodName
										+ " " + cmpname + " " + ToCmpName + " "
										+ topicName);
								if (!list.contains(start)) {
									list.add(start);
									topicMap.put(methodName + " " + cmpname + " "
											+ ToCmpName + " " + topicName, list);
								}
							} else {
								List<String> list = new ArrayList<String>();
								list.add(start);
								topicMap.put(methodName + " " + cmpname + " "
										+ ToCmpName + " " + topicName, list);
							}
						}
					}

				}
			}
		} catch (DocumentException e) {
			throw new IllegalArgumentException("cannot read user topic config " + userConfigTopicFile, e);
		} catch (SAXException e) {
			throw new IllegalArgumentException("cannot read user topic config " + userConfigTopicFile, e);
		}

	}

	/**
	 * Runs a single conversion with fixed local file paths; an IOException from writing the output
	 * propagates out of main.
	 */
	public static void main(String[] args) throws IOException {
		String workModeFilePath = "E:\\接口\\toLW\\接口\\生成自定义主题配置\\MTD_workmod_KeyArea_工作模式_信号处理_VPX.xml";
		String userConfigTopicFile = "E:\\接口\\toLW\\接口\\生成自定义主题配置\\userConfigTopic.xml";
		String userDefineTopicFile = "E:\\接口\\toLW\\接口\\生成自定义主题配置\\userDefineTopic5.xml";
		TopicConfig.createUserDefineTopic(workModeFilePath, userConfigTopicFile, userDefineTopicFile);
	}

}
