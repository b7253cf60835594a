package OblaRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

//================支持按照SPB模型对象、函数原型、模板文件自动生成 SPB框架文件 ==============
public class SpbFrameAutoGen
{
	/**
	 * Set from the 函数名 element. It replaces SpbTemplate markers, is upper-cased for SPBTEMPLATE
	 * markers, and names both output files.
	 */
	private String m_spbFuncName;//SPB框架函数名称
	private String m_spbShowName;//SPB框架函数显示名
	private String m_spbComment;//SPB框架函数头文件注释
	//================= 参数序号---参数信息 ======================
	// 参数信息： 字段0-变量类型  字段1-变量名   字段2-参数属性（I/O/IO）
	private Map<Integer,List<String>> m_paraIdxToInfo = new HashMap<Integer,List<String>>();
	//===============自动生成SPB框架文件==================
	public void createSpbFrameFile(String spbModelXmlFile, String headerTemplateFile, String srcTemplateFile,String saveDir)
	{
			// 解析SPB模型XML文件，存储SPB函数名称、显示名称，以及参数信息
			parseSpbModelXml(spbModelXmlFile);
			// 生成头文件
			createHeaderFile(headerTemplateFile,saveDir);
			// 生成源文件
			createSrcFile(srcTemplateFile,saveDir);
	}
	
	//===============解析SPB模型XML文件，存储SPB函数名称、显示名称，以及参数信息==================
	// 步骤 1： 解析SPB函数名称、显示名称
	// 步骤 2： 解析参数信息，包括参数变量类型、参数变量名称、参数属性（I/O/IO）
	private void parseSpbModelXml(String spbModelXmlFile)
	{
		// Cleared first so that a second model parsed by the same object does not inherit
		// parameters or IO flags from the previous one.
		m_paraIdxToInfo.clear();
		File spbXml = new File(spbModelXmlFile);
		SAXReader reader = new SAXReader();//创建XML解析器
		try
		{
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// If the parser rejects one of these features, the trace is only printed and reading
			// continues with the parser's defaults.
			e.printStackTrace();
		}
		Document doc = null;
		try 
		{
			doc = reader.read(spbXml);//读入XML文件
			Element root = doc.getRootElement();//获取根节点
			//============步骤 1： 解析SPB函数名称、显示名称==============================
			String sBasicAttribute = "基本属性";
			Element basicEle=root.element(sBasicAttribute);//取出root下的基本属性节点
			String sFuncName = "函数名";
			// dom4j element() and attribute() return null when nothing matches, so a model lacking
			// 基本属性, 函数名 or its name attribute ends in a NullPointerException rather than the
			// IllegalArgumentException below.
			m_spbFuncName = basicEle.element(sFuncName).attribute("name").getValue();
			String sShowName = "显示名";
			m_spbShowName = basicEle.element(sShowName).attribute("name").getValue();
			//============步骤 2： 解析参数信息==============================
			String sInPara = "输入";
			Iterator<Element> inVarList = basicEle.element(sInPara).elementIterator("variable");//遍历输入节点下的variable子节点
			String sIoType = "I";
			this.parsePara(inVarList,sIoType);
			String sOutPara = "输出";
			Iterator<Element> outVarList = basicEle.element(sOutPara).elementIterator("variable");//遍历输出节点下的variable子节点
			sIoType = "O";
			this.parsePara(outVarList,sIoType);
			
		}
		catch (DocumentException e) 
		{
			// 模型文件不存在或格式错误时不生成任何文件
			throw new IllegalArgumentException("cannot read SPB model " + spbModelXmlFile, e);
		}
	}
	// 步骤 2： 解析输入、输出参数
	// 输入： 变量类型（结构成员类型）、变量名（结构成员名称）、序号、结构体类型、I
	// 输出： 变量类型（结构成员类型）、变量名（结构成员名称）、序号、结构体类型、O
	private void parsePara(Iterator<Element> varList, String ioType) 
	{
		// Each variable element contributes to one parameter keyed by its 序号. Variables sharing an
		// index (members of one struct, or a variable listed as both input and output) collapse
		// into a single entry that keeps the type and name of the first one seen.
		while (varList.hasNext()) 
		{
			Element varEle = varList.next();
			String sNameAtt = "name";
			String varName = varEle.attribute(sNameAtt).getValue();
			String structType = "";
			
			String sVarTypeEle = "变量类型";
			String varType = varEle.element(sVarTypeEle).attribute(sNameAtt).getValue();
			String sSeqEle = "序号";
			// A non-numeric 序号 throws NumberFormatException, which is not a DocumentException and
			// so propagates out of createSpbFrameFile unchanged.
			Integer varIdx = Integer.parseInt(varEle.element(sSeqEle).attribute(sNameAtt).getValue());
			if (varEle.attribute("structType") != null) 
			{
				// When structType is present the parameter becomes the whole struct. For example,
				// structType "Data*" with name "pIn->len" yields type Data* and name pIn, while
				// "Data" with "in.len" yields type Data and name in.
				structType = varEle.attribute("structType").getValue();
			}
			// 若变量属于结构成员类型
			if (!structType.isEmpty())
			{
				// 1、变量类型为结构体类型
				varType = structType;
				// 2、若为结构体指针类型，变量名为 变量->结构成员名称
				// 否则，变量名为 变量.结构成员名称
				if (structType.contains("*")) {
					// 取出变量的真实名称
					// 变量->结构成员名称
					varName = varName.split("->")[0];
				} else {
					// 变量.结构成员名称
					varName = varName.split("\\.")[0];
				}
				
			}
			// 存在序号，则判断输入/输出
			if (m_paraIdxToInfo.containsKey(varIdx)) 
			{
				// The list is changed in place, so the IO upgrade is visible through the map
				// without another put.
				List<String> paraInfo =  m_paraIdxToInfo.get(varIdx);
				String oldIoType = paraInfo.get(2);
				// 若原来属性为I,现在属性为O,则该参数为IO类型
				if ((oldIoType.equals("I")) && (ioType.equals("O"))) 
				{
					// Only the I-then-O sequence changes the flag; a repeated I, a repeated O or
					// an index already marked IO keeps its value.
					paraInfo.set(2, "IO");
				}
			} 
			else 
			{
				// The fields are stored in the order type, name, ioType, which
				// createSpbDeclaration and createSpbDescription read by position 0, 1 and 2.
				List<String> paraInfo = new ArrayList<String>();
				paraInfo.add(varType);
				paraInfo.add(varName);
				paraInfo.add(ioType);
				m_paraIdxToInfo.put(varIdx, paraInfo);
			}
		}
	}

	//===============自动生成SPB框架函数头文件==================
	private void createHeaderFile(String headerTemplateFile, String saveDir) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		//============创建头文件=================
		try 
		{
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(headerTemplateFile), "utf-8"));
			String code = "";
			// Each template line is handled by at most one branch of this else-if chain, so a line
			// holding both SPBTEMPLATE and SpbTemplate gets only the first replaced.
			while ((code = bufferedReader.readLine()) != null) 
			{
				// 遍历模板文件，按标记替换名称或插入SPB函数声明、参数描述
				if (code.contains("SPBTEMPLATE"))
				{
					code = code.replaceAll("SPBTEMPLATE", m_spbFuncName.toUpperCase());
				}
				else if (code.contains("SpbTemplate"))
				{
					code = code.replaceAll("SpbTemplate", m_spbFuncName);
				}
				else if (code.contains("对外开放构件函数说明"))
				{
					code = code + "\n";
					// The declaration is built with an empty prefix, so continuation lines are
					// indented only by the width of "int name(".
					code = code + createSpbDeclaration("");
				}
				else if (code.contains("函数功能"))
				{
					code = code + m_spbShowName;
				}
				else if (code.contains("[CBase143]"))// 写入SPB模型信息
				{
					// Here the whole template line is the prefix, so the first parameter follows
					// the marker text and later parameters are indented to line up beneath it.
					code = createSpbDeclaration(code);
				} 
				else if (code.contains("[CBase144]")) // 写入参数信息
				{
					// The marker line itself is replaced by one formatted row per parameter; with
					// no parameters it becomes an empty line.
					code = createSpbDescription(code);
				}
				code = code + "\n";
				stringBuffer.append(code);
			}
			
			// lastIndexOf returns -1 when a marker is absent, which makes substring throw. That is
			// caught below and rethrown as an IllegalArgumentException, so no header is written.
			Integer iBeginIdx = stringBuffer.lastIndexOf("/**");
			Integer iEndIdx = stringBuffer.lastIndexOf("**/");
			m_spbComment = stringBuffer.substring(iBeginIdx,iEndIdx+3);
			bufferedReader.close();
		} catch (Exception e) 
		{
			// 读取模板或生成内容失败时不写出残缺的头文件
			throw new IllegalArgumentException("cannot create the header from " + headerTemplateFile, e);
		}
		try 
		{
			// saveDir must already exist, and any same-named file is overwritten.
			String headerFilePath = saveDir + "/" + m_spbFuncName + ".h";
			FileOutputStream fileOut = new FileOutputStream(new File(headerFilePath));
			OutputStreamWriter output = new OutputStreamWriter(fileOut, "utf-8");
			output.write(stringBuffer.toString());
			output.flush();
			output.close();
		} catch (Exception e) 
		{
			// Write failures are only printed, so createSpbFrameFile still goes on to the source
			// step.
			e.printStackTrace();
		}
	}
	
	//===============自动生成SPB框架函数源文件==================
	private void createSrcFile(String srcTemplateFile, String saveDir) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		//============生成源文件=================
		try 
		{
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(srcTemplateFile), "utf-8"));
			String code = "";
			// Only SpbTemplate markers and the 构件函数代码 line are rewritten; every other template
			// line passes through with just a \n ending.
			while ((code = bufferedReader.readLine()) != null) 
			{
				// 遍历模板文件，按标记替换名称或插入SPB函数定义
				if (code.contains("SpbTemplate"))
				{
					code = code.replaceAll("SpbTemplate", m_spbFuncName);
				}
				else if (code.contains("构件函数代码"))// 写入SPB模型信息
				{
					code = code + "\n";
					// m_spbComment comes from the header step; if createSrcFile ran without it,
					// string concatenation would emit the literal text null.
					code = code + m_spbComment + "\n";
					// Every ; in the declaration becomes a newline, turning the prototype into a
					// definition header; the stub body that follows returns SPB_TRUE_FLAG.
					code = code + createSpbDeclaration("").replace(";", "\n");
					code = code + "{\n    return SPB_TRUE_FLAG;\n}";
				} 
				code = code + "\n";
				stringBuffer.append(code);
			}
			
			bufferedReader.close();
		} catch (Exception e) 
		{
			throw new IllegalArgumentException("cannot create the source from " + srcTemplateFile, e);
		}
		try 
		{
			String srcFilePath = saveDir + "/" + m_spbFuncName + ".c";
			FileOutputStream fileOut = new FileOutputStream(new File(srcFilePath));
			OutputStreamWriter output = new OutputStreamWriter(fileOut, "utf-8");
			output.write(stringBuffer.toString());
			output.flush();
			output.close();
		} catch (Exception e) 
		{
			// As with the header, write failures are only printed.
			e.printStackTrace();
		}
	}

	// ================生成SPB函数声明===============
	private String createSpbDeclaration(String code) 
	{
		// code is a prefix: empty for a standalone declaration, or the template line for in-place
		// insertion.
		String strDecCode = code + "int " + m_spbFuncName + "(";
		Integer iSpaceLen = strDecCode.length();
		// The run of spaces is as long as the prefix plus "int name(". With an empty prefix and
		// name Func1 it is 10, so each parameter after the first starts in the same column as the
		// first.
		char[] cSpace = new char[iSpaceLen];
		Arrays.fill(cSpace, ' ');
		String strSpace = String.valueOf(cSpace);
		// Keys are looked up as 0 through size-1, so the model's 序号 values must run contiguously
		// from 0. The last parameter closes the list with ");".
		for (int i = 0; i < m_paraIdxToInfo.size(); i++) 
		{
			List<String> paraInfo = m_paraIdxToInfo.get(i);
			String varType = paraInfo.get(0);
			String varName = paraInfo.get(1);
			if (i == m_paraIdxToInfo.size() - 1) 
			{
				strDecCode = strDecCode + varType + " " + varName + ");";
			} 
			else 
			{
				strDecCode = strDecCode + varType + " " + varName + ",\n" + strSpace;
			}
		}
		// 没有参数时直接结束声明
		if (m_paraIdxToInfo.isEmpty())
		{
			strDecCode = strDecCode + ");";
		}

		return strDecCode;
	}

	// ================生成SPB函数参数描述==================
	private String createSpbDescription(String code) 
	{
		String strDesCode = "";
		for (int i = 0; i < m_paraIdxToInfo.size(); i++) 
		{
			List<String> paraInfo = m_paraIdxToInfo.get(i);
			String varType = paraInfo.get(0);
			String varName = paraInfo.get(1);
			String ioType = paraInfo.get(2);
			String paraLine = code.split("\\|")[0];
			paraLine = paraLine + "|" + String.format("%-25s", varName);
			paraLine = paraLine + "|" + String.format("%-25s", varType);
			paraLine = paraLine + "|" + String.format("%-20s", ioType) + "|";
			strDesCode = strDesCode + paraLine + "\n";
		}
		return strDesCode;
	}
	
	//================= main =========================
	public static void main(String[] args) 
	{
		// 1、创建SPB框架函数自动生成类对象
		SpbFrameAutoGen spbGen = new SpbFrameAutoGen();
		// 2、函数工程参数配置
		// 2.1、SPB模型XML文件路径
		String spbModelXmlFile = "C:\\Users\\Administrator\\Desktop\\new\\testSpbFrameAutoGen\\SpbDpcPrefixModel.xml";
		// 2.2、SPB模型头文件模板路径
		String headerTemplateFile = "C:\\Users\\Administrator\\Desktop\\new\\testSpbFrameAutoGen\\SpbTemplate.h";
		// 2.3、SPB模型源文件模板路径
		String srcTemplateFile = "C:\\Users\\Administrator\\Desktop\\new\\testSpbFrameAutoGen\\SpbTemplate.c";
		// 2.4、SPB模型头文件、源文件保存路径
		String saveDir = "C:\\Users\\Administrator\\Desktop\\new\\testSpbFrameAutoGen";
		// 3、调用创建SPB框架文件函数
		spbGen.createSpbFrameFile(spbModelXmlFile,headerTemplateFile,srcTemplateFile,saveDir);
	}
}
