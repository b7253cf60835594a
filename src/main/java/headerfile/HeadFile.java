/*
 * Scans a C header line by line and fills caller-supplied maps: port name to type for inputs and
 * for outputs, port name to its position in its run of parameter lines, and struct name to member
 * declarations. parseHeaderFile uses two flags as a small state machine. It gathers either a
 * struct block or a run of consecutive marker lines, then hands each finished group to Struc or to
 * dealdataPara. The maps are only added to, so results from several headers accumulate and a
 * repeated name keeps the last value.
 */
package headerfile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该类是接口层解析头文件调用的类
 */
public class HeadFile {    
    /**按行解析文件
     * @param headerPath  头文件路径
     * @param inputParaNameToType 映射spb的输入端口名到输入端口类型
     * @param outputParaNameToType 映射spb的输出端口名到输出端口类型
     * @param structTypeToMember 映射structType到它的成员属性 类型和名字
     * */
    public static void parseHeaderFile(String headerPath, Map<String, String> inputParaNameToType,
    		Map<String, String> outputParaNameToType, Map<String, List<String>> structTypeToMember,Map<String, Integer> indexToParaName) {                   //需要解析的源文件 ,文件中的资源   
        List<String>  listPara=new ArrayList<>();//参数表
        List<String>  listStruct=new ArrayList<>();//结构体
        // Both flags at 0 means idle, and at most one of them is 1 at a time.
        int flag_struct=0;
    	int flag_para=0;
       try {
            InputStreamReader isR = new InputStreamReader(new FileInputStream(headerPath), "utf-8");
            /* 读入头文件结构体部分，并处理 */
            BufferedReader bReader = new BufferedReader(isR);
            String str = null;
            while ((str = bReader.readLine()) != null) {
            	if(flag_para==0&&flag_struct==0)
            	{
            		// The struct test runs first, so a line holding both words opens a struct
            		// block; lines matching neither are dropped.
            		if(str.contains("struct"))//识别结构体类型
            		{
            			listStruct.add(str);
            			flag_struct=1;
            		}
            		else if(str.contains("CBase144"))//参数表第一标志
            		{
            			flag_para=1;
            			listPara.add(str);
            		}
            		continue;
            	}
            	else if(flag_struct==1)//处理结构体
            	{ 
            		// Only a line starting with '}' closes the block, so an indented '}' stays a
            		// body line. 'typedef' is searched in the joined text of all gathered lines,
            		// so the word anywhere in the block picks dealdataStruct.
            		if(str.startsWith("}"))//结构体结束
            		{       
            			listStruct.add(str);	
            			flag_struct=0;
            			//分析链表
                        if(listStruct.toString().contains("typedef"))
                        {
                        	Struc.dealdataStruct(listStruct, structTypeToMember);
                        	listStruct.clear();
                        }   
                        else 
                        {
                        	Struc.dealdataStruct1(listStruct, structTypeToMember);
                        	listStruct.clear();
                        }        
            		} 
                    else{
                    	listStruct.add(str);}  //读取加入链表
            	}else if(flag_para==1)//处理参数表
            	{
            		if(str.contains("CBase144"))
            		{
            			listPara.add(str);					
            		}
            		else 
            		{
            			// A run ends at the first line without the marker, so a gap splits
            			// parameter lines into two runs, each indexed from 0.
            			flag_para=0;
            			// 分析端口参数，清空参数表以便下一段参数表的序号从0开始
            	        dealdataPara(listPara, inputParaNameToType, outputParaNameToType,indexToParaName);
            	        listPara.clear();
            	        // The line that ends the run may itself open a struct block.
            	        if(str.contains("struct"))
            	        {
            	        	listStruct.add(str);
            	        	flag_struct=1;
            	        }
            		}
            	}
            }// 读入头文件结结束，并处理 
            // A run still open at end of file is processed here, but an unclosed struct block is
            // dropped.
            if(flag_para==1)//参数表在文件末尾结束
            {
            	dealdataPara(listPara, inputParaNameToType, outputParaNameToType,indexToParaName);
            }
            bReader.close();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }       
    }
             
    /**
     * 处理参数表中的端口参数
     */
    public  static void dealdataPara(List<String> listPara, Map<String, String> inputParaNameToType, Map<String, String> outputParaNameToType, Map<String, Integer> indexToParaName)
    {   
        // Each line must split on '|' into at least four fields. Example: 'p|gain x| float *| in
        // O' gives name 'gain' (first token of field 1) and type 'float*' after trimming and
        // joining the '*'. It is an output port, since field 3 ends in 'O'.
        for(int i=0;i<listPara.size();i++)
        {      	
        	String data = listPara.get(i);//读取行数据
        	data=data.replaceAll("[\\s\t]+"," ");//去除行中间多余的空格
        	String[] value = data.split("\\|");			
    		String paname = value[1].split("\\s+")[0];//参数名
			String attname=value[2];//类型名字
		    attname=attname.trim();
		    paname=paname.trim();
		    attname=attname.replaceAll(" \\*", "\\*");//整理指针
		    if( attname.charAt(attname.length()-1) == ' ')//去掉最后的空格
		    {
		    	attname = attname.substring(0,attname.length()-1);
		    }
			//对输入输出端口分类
			String putOutname = value[3];
			// 'I' adds the port to the input map only and 'O' to the output map only; any other
			// last token adds it to both.
			if (putOutname.split("\\s+")[putOutname.split("\\s+").length - 1].equals("I")) {
				inputParaNameToType.put(paname, attname);
			} else if (putOutname.split("\\s+")[putOutname.split("\\s+").length - 1].equals("O")) {
				outputParaNameToType.put(paname, attname);
			} else {
				inputParaNameToType.put(paname, attname);
				outputParaNameToType.put(paname, attname);
			}				
        	// A duplicate name keeps the later index.
        	indexToParaName.put(paname,i);
        }      
    }
     
    /**
     * Parses one header and prints each output port as 'name type', then each struct name followed
     * by its members.
     */
    public static void main(String[] args) {      
    	Map<String, String> inputParaNameToType = new HashMap<String,String>();// 映射spb的输入端口名到输入端口类型
		Map<String, String> outputParaNameToType = new HashMap<String,String>();// 映射spb的输出端口名到输出端口类型	
		Map<String, List<String>> structTypeToMember = new HashMap<>();//映射structType到它的成员属性类型和变量名	
		Map<String, Integer> indexToParaName = new HashMap<String,Integer>();// 初始化序号和参数名映射关系
    	parseHeaderFile("E:\\npc\\visual_radar\\qt_pro\\MytestLi3-chl\\MytestLi3_cross-platform_Exe\\sysFile\\App\\Include\\hr2\\keyArea\\SpbDpcPrefix.h",inputParaNameToType,outputParaNameToType,structTypeToMember,indexToParaName);
		Iterator<Map.Entry<String, String>> entries1 = outputParaNameToType.entrySet().iterator(); 
		while (entries1.hasNext()) { 
		    Map.Entry<String, String> entry = entries1.next(); 
		    System.out.println(entry.getKey()+" "+entry.getValue()); 		   
		}
		Iterator<Map.Entry<String, List<String>>> entries = structTypeToMember.entrySet().iterator(); 
		while (entries.hasNext()) { 
		    Map.Entry<String, List<String>> entry = entries.next(); 
		    System.out.println(entry.getKey()); 
		    List<String> value = entry.getValue();
		    for(int i=0;i<value.size();i++)
		    {
		    	System.out.println(value.get(i)+" ");
		    }
		}
		
    }
    
}
