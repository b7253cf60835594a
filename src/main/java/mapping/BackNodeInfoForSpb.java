/*
 * Updates a work-mode XML file in place from a deployment-scheme XML file. getBackDeployScheme
 * first reads the scheme into two maps: function block ID to 'rootComponent parallelNum', and root
 * component ID to its 'componentID nodeID' copies. writeBackDeployScheme then walks each node
 * element of the work-mode document, rewriting parallel counts, the owning component and the
 * owning-node children, and records each node element by id. writeBackPollConfig uses that record
 * to set polling values on blocks at the ends of arrows that cross components. Only after both
 * passes is the document saved. Packed values are split on a single space, so IDs must not contain
 * spaces.
 */
package mapping;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * @className: BackNodeInfoForSpb
 * @description: 根据部署方案文件回写工作模式文件
 */
public class BackNodeInfoForSpb {

	/**
	 * @methodName: writeBackDeployScheme
	 * @description: 回写部署方案 spb
	 * @param workModeFilePath 工作模式文件的路径
	 * @param schemeFile       接口文件中的部署方案文件路径
	 */
	public static void writeBackDeployScheme(String workModeFilePath, String schemeFile)
			throws UnsupportedEncodingException, FileNotFoundException {

		// 接口层得到的部署方案信息（更新前的）
		Map<String, String> spbData = new HashMap<>();// 映射funcID到所属节点 和 并行个数
		Map<String, List<String>> cmpData = new HashMap<>(); // 映射cmpID到所属节点
		// 初始化的数据
		getBackDeployScheme(spbData, cmpData, schemeFile);

		// 工作模式文件
		Map<String, Element> mapFuncIdToElement = new HashMap<>();

		// 读取xml文件
		File f = new File(workModeFilePath);
		SAXReader reader = new SAXReader();
		Document doc = null;

		try {
			// If the work-mode file cannot be read, an IllegalArgumentException is thrown before
			// anything is written, and the file is left as it was.
			doc = reader.read(f);// 读取文档
			Element root = doc.getRootElement(); // 获得根节点 首先进入第一级的节点
			Iterator<Element> rootChild = root.elementIterator("node"); // 得到node的节点
			while (rootChild.hasNext()) {// 查找每个节点
				// Every node needs an id attribute: it keys both spbData and mapFuncIdToElement,
				// which writeBackPollConfig reads later.
				Element node = rootChild.next();// 得到下一个节点
				// 节点的所有属性
				String nodeid = node.attribute("id").getValue();// 每个节点的id 可以用节点的名字做标志
				// 扩展映射关系 用function号找到xml中的函数节点块
				mapFuncIdToElement.put(nodeid, node);

				// 基本属性节点
				if (node.element("基本属性") != null && node.element("基本属性").element("输入") != null) {
					Element inputEle = node.element("基本属性").element("输入");
					Iterator<Element> inputchild = inputEle.elementIterator();
					while (inputchild.hasNext()) {// 基本属性的孩子查找
						Element variable = inputchild.next();
						// Both variable names receive the same value, the parallel count (second
						// token of the block's spbData entry).
						if (variable.attribute("name").getValue().equals("uiCompCore")
								|| variable.attribute("name").getValue().equals("uiParallelNum")) {
							// 找到该函数，赋值它的并行个数
							if (spbData.containsKey(nodeid)) {
								String fuzhi = spbData.get(nodeid).split(" ")[1];
								Iterator<Element> fuzhide = variable.elementIterator("赋值");
								while (fuzhide.hasNext()) {
									Element element = fuzhide.next();
									Attribute attribute = element.attribute("name");
									attribute.setValue(fuzhi);// 赋值更新,将发生变化的和没有发生变化的都更新，效率很低
								}
							}
						}
					}
				}
				// 节点的孩子
				if (node.element("层级属性") != null) {
					Element deployEle = node.element("层级属性");
					Iterator<Element> layoutAttri = deployEle.elementIterator();
					while (layoutAttri.hasNext()) {
						Element suoshu = layoutAttri.next();
						if (suoshu.getName().equals("所属部件")) {
							// 1.设置所属部件属性
							Attribute attribute = suoshu.attribute("name");
							if (spbData.containsKey(nodeid)) {
								// The first token is the root component ID, so a block in a copy
								// is recorded under the component it was copied from.
								String suoshubujian = spbData.get(nodeid).split(" ")[0];
								attribute.setValue(suoshubujian);// 更新
							}
							continue;
						}
						// 2.设置部署配置属性
						if (suoshu.getName().equals("部署配置")) {
							// 部署方案中没有该节点则不重构
							if (!spbData.containsKey(nodeid)) {
								continue;
							}

							// 2.1所属节点原来所属节点的删除重构
							Iterator<Element> suoshuChild = suoshu.elementIterator("所属节点");
							// All old owning-node children are removed first, so the result
							// reflects only the scheme, not a merge with earlier contents.
							while (suoshuChild.hasNext()) {
								suoshu.remove(suoshuChild.next());
							}
							// 更新后重构
							String suoshubujian = spbData.get(nodeid).split(" ")[0];
							// A root component with no cmpData entry leaves the block with no
							// owning-node children.
							if (cmpData.containsKey(suoshubujian)) {
								// Example: copies ['C1 N1', 'C3 N2'] give two children, name
								// N1/cmpName C1 and name N2/cmpName C3. Since size is 2, the poll
								// count becomes 2 and the poll config becomes '2'.
								int size = cmpData.get(suoshubujian).size();// 要重构的节点个数
								// 加入新的所属节点
								for (int i = 0; i < size; i++) {
									Element element = suoshu.addElement("所属节点");
									element.addAttribute("name", cmpData.get(suoshubujian).get(i).split(" ")[1]);
									element.addAttribute("cmpName", cmpData.get(suoshubujian).get(i).split(" ")[0]);
								}
								if (size > 1) {// 2.2找到轮循配置和轮循次数
									Element pollNumEle = suoshu.element("轮循次数");
									Element pollConfigEle = suoshu.element("轮循配置");
									// Polling values are written only into elements that already
									// exist; none are created.
									if (pollNumEle != null && pollConfigEle != null) {
										pollNumEle.attribute("name").setData(size);
										pollConfigEle.attribute("name").setValue("2");
									}
								}
							}
						}

					}
				}
			}
		} catch (DocumentException e) {
			// 工作模式文件不存在或格式错误时不回写
			throw new IllegalArgumentException("cannot read work mode file " + workModeFilePath, e);
		}

		// 连接线的轮循配置
		writeBackPollConfig(doc, spbData, cmpData, mapFuncIdToElement);
		// 保存操作
		XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
		// Opening the stream truncates the work-mode file before the document is written. An
		// IOException from writing is printed, not passed to the caller.
		FileOutputStream fos = new FileOutputStream(workModeFilePath);
		writer.setOutputStream(fos);
		try {
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @methodName: writeBackPollConfig
	 * @description: 写回连接线的轮循配置数据
	 * @param doc
	 * @param spbData
	 * @param cmpData
	 * @param mapFuncIdToElement
	 * @return void
	 */
	public static void writeBackPollConfig(Document doc, Map<String, String> spbData,
			Map<String, List<String>> cmpData, Map<String, Element> mapFuncIdToElement) {

		// 获得根节点
		Element root = doc.getRootElement();
		Iterator<Element> rootChild = root.elementIterator("arrow"); // 得到arrow的节点
		// 找到有变化的部件传输
		Set<String> cmpArrowSet = new HashSet<>();
		// Collects each ordered pair of different root components joined by an arrow whose two
		// ends are both scheme blocks. The set keeps one entry per pair, so many arrows between
		// the same components cause one update. Each arrow needs 画图属性 with startItem and endItem
		// children.
		while (rootChild.hasNext()) {// 查找每个符合的节点
			Element arrowEle = rootChild.next();// 得到下一个节点
			// 画图属性
			Element drawnEle = arrowEle.element("画图属性");
			String startId = drawnEle.element("startItem").getText();// 开始节点的存储id，用此id找到更新的数据
			String endId = drawnEle.element("endItem").getText();// 终止节点的存储id
			// 判断这样的数据是否有变化
			if (spbData.containsKey(startId) && spbData.containsKey(endId)) {// 有变化的
				String startCmp = spbData.get(startId).split(" ")[0];// 开始节点所在的部件
				String endCmp = spbData.get(endId).split(" ")[0];// 结束节点所在部件
				if (startCmp.equals(endCmp)) {// 部件未变化 部件内的线
					continue;
				} else {
					// 部件有变化 线有可能轮循
					String cmpArrow = startCmp + " " + endCmp;
					// 两个部件是不是轮循这条线是要改变的
					cmpArrowSet.add(cmpArrow);
				}
			}
		}
		// 遍历每根线假如有变化 更新
		Iterator<String> cmpArrowIter = cmpArrowSet.iterator();// 遍历所有的线
		while (cmpArrowIter.hasNext()) {
			String cmpArrow = cmpArrowIter.next();
			String startCmp = cmpArrow.split(" ")[0];
			String endCmp = cmpArrow.split(" ")[1];
			if (cmpData.containsKey(startCmp) && cmpData.containsKey(endCmp)) {// 包含
				int iStartPollNum = cmpData.get(startCmp).size();// 部件1的轮循个数
				int iEndPollNum = cmpData.get(endCmp).size();// 部件2的轮循个数
				String cmpName = "";// 发送方，接收方
				int iPollNum = 1;
				String pollConfig = "";// 轮循配置
				// Only one side may have several copies. If the start has several and the end at
				// most one, the end's blocks get count = start copies and config '3'. If only the
				// end has several, the start's blocks get count = end copies and config '1'.
				// Otherwise cmpName stays empty and nothing is written. Example: start C1 with 3
				// copies, end C2 with 1 gives every C2 block count 3 and config '3'.
				if (iStartPollNum > 1) {// 源目端的
					if (iEndPollNum <= 1) {
						cmpName = endCmp;// iEndPollNum的傻瓜通道
						iPollNum = iStartPollNum;
						pollConfig = "3";
					}
				} else if (iEndPollNum > 1) {// 源目端的
					cmpName = startCmp;
					iPollNum = iEndPollNum;
					pollConfig = "1";
				}
				if (!cmpName.isEmpty()) {// 考虑没发生变化的部件
					// 找到这个部件所有的函数块
					Iterator<Map.Entry<String, String>> funcIter = spbData.entrySet().iterator();
					// Scans all of spbData for blocks of the chosen component. A component chosen
					// by several pairs is written once per pair, so the HashSet order decides
					// which values remain.
					while (funcIter.hasNext()) {
						Map.Entry<String, String> entry = funcIter.next();
						String spbId = entry.getKey();// 函数块id
						String belongCmp = entry.getValue().split(" ")[0];// 函数块部件名字
						if (cmpName.equals(belongCmp)) {
							if (mapFuncIdToElement.containsKey(spbId)) {
								Element spbEle = mapFuncIdToElement.get(spbId);
								if (spbEle.element("层级属性") != null && spbEle.element("层级属性").element("部署配置") != null) {
									Element deployEle = spbEle.element("层级属性").element("部署配置");
									// 写入轮循配置
									if (deployEle.element("轮循次数") != null) {
										Element pollNumEle = deployEle.element("轮循次数");
										pollNumEle.attribute("name").setData(iPollNum);
									}
									if (deployEle.element("轮循配置") != null) {
										Element pollConfigEle = deployEle.element("轮循配置");
										pollConfigEle.attribute("name").setValue(pollConfig);
									}

								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * @methodName: getBackDeployScheme
	 * @description: 获取初始的部署方案信息 spb
	 * @param spbData    spb到所属部件和并行个数的映射map
	 * @param cmpData    部件到复制它的节点
	 * @param schemeFile 部署文件名
	 */
	public static void getBackDeployScheme(Map<String, String> spbData, Map<String, List<String>> cmpData,
			String schemeFile) {

		// 读取xml文件
		File f = new File(schemeFile);
		SAXReader reader = new SAXReader();
		Document doc = null;

		try {
			doc = reader.read(f);// 读取文档
			Element root = doc.getRootElement(); // 获得根节点
			// 核配置
			Element coreConfig = root.element("coreConfig");
			// The root must have a coreConfig child. Its nodes, their workMode elements and each
			// cmp inside are visited in document order, which sets the order of every copy list.
			Iterator<Element> node = coreConfig.elementIterator("node");
			while (node.hasNext()) {
				Element nodeChild = node.next();// 核配置
				// 节点属性确定运行模式
				String nodeID = nodeChild.attribute("id").getValue();// 配置所属节点
				Iterator<Element> workMode = nodeChild.elementIterator("workMode");
				while (workMode.hasNext()) {// 工作模式
					Element workModeChild = workMode.next();
					Iterator<Element> cmp = workModeChild.elementIterator("cmp");
					while (cmp.hasNext()) {// cmp
						Element cmpChild = cmp.next();
						String cmpID = cmpChild.attribute("id").getValue();
						// Copies are grouped under pollCmpRootID, so the list size is the copy
						// count used for polling decisions.
						String pollCmpRootID = cmpChild.attribute("pollCmpRootID").getValue();// 轮循复制
						// 构造cmpData cmp是pollCmpRootID的copy 没复制部件的指的自己
						if (cmpData.containsKey(pollCmpRootID)) {
							List<String> list = cmpData.get(pollCmpRootID);
							list.add(cmpID + " " + nodeID);// 添加是那个部件且在哪个节点上
							cmpData.put(pollCmpRootID, list);
						} else {
							List<String> list = new ArrayList<>();
							list.add(cmpID + " " + nodeID);// 添加是那个部件且在哪个节点上
							cmpData.put(pollCmpRootID, list);
						}
						Iterator<Element> spb = cmpChild.elementIterator("Spb");
						while (spb.hasNext()) {// spb
							// 并行个数
							Element spbChild = spb.next();
							String spbID = spbChild.attribute("funcID").getValue();
							String spbparallelNum = spbChild.attribute("parallelNum").getValue();
							// A funcID seen again, for example in a second copy, overwrites the
							// earlier entry and keeps the last parallelNum.
							spbData.put(spbID, pollCmpRootID + " " + spbparallelNum);// 添加映射关系
						}
					}
				}
			}
		} catch (DocumentException e) {
			// 部署方案读不到时不能回写，交给调用者
			throw new IllegalArgumentException("cannot read deployment scheme " + schemeFile, e);
		}
	}

	/**
	 * Runs the write-back for one fixed pair of files, rewriting the work-mode file in place.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException, FileNotFoundException {

		 writeBackDeployScheme("E:\\npc\\visual_radar\\qt_pro\\其他\\合作方交流\\接口\\回写部署方案\\MTD_workmod_KeyArea_工作模式_信号处理_VPX1.xml","E:\\npc\\visual_radar\\qt_pro\\其他\\合作方交流\\接口\\回写部署方案\\核-任务分配模板_成本优先_0.xml");
		
		
	}

}
