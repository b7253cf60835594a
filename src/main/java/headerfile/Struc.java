/*
 * Extracts struct definitions from a C source file into a map from struct name to member
 * declarations, each reduced to 'type name' text without comments, array bounds, bit-field widths
 * or the trailing ';'. parseStruct gathers each block from a line containing 'struct' through the
 * next line containing '}'. It passes the block to one of two builders, chosen by whether its
 * first line starts with 'typedef'. Both builders clean member lines the same way and differ only
 * in where the name comes from: the closing line for typedef blocks, the opening line otherwise.
 * HeadFile calls the builders directly with blocks it gathers itself.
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
* @ClassName: Struc 
* @Description: 提供解析结构体的类
*/ 

public class Struc {
    /** 
    * @Title: parseStruct 
    * @Description: 文件需要从中解析资源的源文件 
    * @param filePath源文件的路径名，可能包含很多结构体
    * @param structTypeToMember 映射structType到它的成员属性类型和变量名
    * @return void
    */ 
    public static void parseStruct(String filePath, Map<String, List<String>> structTypeToMember) {//filePath:源文件的路径名，可能包含很多结构体
         
        // Holds one block at a time, opening line first and closing line last; both builders rely
        // on that order.
        List<String>  listresource=new ArrayList<>();//记录每段的第一条语句来区别结构体的类型
        int flag=0;//标示
         
        try {
            InputStreamReader isR = new InputStreamReader(new FileInputStream(filePath), "utf-8");
            /* 读入源文件 */
            BufferedReader bReader = new BufferedReader(isR);
            String str = null;
            while ((str = bReader.readLine()) != null) {
                if(flag==0)
                {             
                    //找到定义结构体的标志struct
                    if(str.contains("struct"))//识别结构体类型             
                    {
                    listresource.add(str);
                    flag=1;
                    }
                }
                else if(flag==1)
                {              
                    //遇到}表示结构体结束，否则存入listresource
                    if(str.contains("}"))//结构体结束
                    {
                        // Any line containing '}' ends the block, even one from a nested struct or
                        // an initializer. Later body lines are then skipped until another 'struct'
                        // line.
                        flag=0;
                        listresource.add(str);
                        //分析链表
                        if(listresource.get(0).startsWith("typedef"))
                        {
                            dealdataStruct(listresource, structTypeToMember);
                            listresource.clear();//记得清空第一个结构体就是typedef开头的处理完后清空，否则某些地方会有问题
                        }
                        else 
                        {
                            dealdataStruct1(listresource, structTypeToMember);
                            listresource.clear();//记得清空，否则某些地方会有问题
                        }
                        
                    }
                    else{
                        listresource.add(str);}  //否则，继续读取
                }    
            }// 结束全部文件的扫描。。。。
       
        // A block with no closing '}' at end of file never reaches a builder.
        bReader.close();
       
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }       
    }
     
    //处理开头为typdef的结构体
    public  static void dealdataStruct(List<String> listresource,Map<String, List<String>> structTypeToMember)
    {
        List<String> name=new ArrayList<>();
        // Index 0 (the opening line) and the last index (the closing line) are skipped. Example: '
        // char *name[16]; // x' is left as ' char*name; ' by the replacements below. It then gets
        // a space after the last '*' and loses its leading space, ending as 'char* name'.
        for(int i=1;i<listresource.size()-1;i++)
        {
        	String data = listresource.get(i);//读取行数据
        	data=data.replaceAll("/.*"," ");//去掉/后的内容
        	data=data.replaceAll("[\\s]+"," ");//去除行中间的\t
        	data=data.replaceAll(" \\*", "*");//去除*前面的空格                    	
        	// The pattern is greedy: it removes from the first '[' to the last ']' on the line.
        	data=data.replaceAll("\\[.*\\]", "");//去除[]的内容
        	//类型和名字之间没有空格
        	int indexp0=data.lastIndexOf("*");//最后一个*的位置
        	// Splits a '*' glued to the name, so 'int*p' becomes 'int* p'. A '*' at index 0, as on
        	// a block-comment continuation line, is left alone.
        	if(indexp0>0&&data.charAt(indexp0+1)!=' ')
        	{
        		data=data.substring(0, indexp0+1)+" "+data.substring(indexp0+1,data.length());
        	}      
        	int iindex=0;    //去掉开头的所有空格符 	
        	for(iindex=0;iindex<data.length()&&(data.charAt(iindex)==' '||data.charAt(iindex)=='{');iindex++);
        	if(iindex!=data.length()&&data.contains(";"))//表示不是全部空格的内容，且是带;的成员行 
        	{
        		data=data.substring(iindex,data.length());		//去掉开头所有的空格		
        		// Only a line with ';' is a member. A line without it, such as the inside of a block
        		// comment or a preprocessor directive, adds no member.
        		int indextoF = data.indexOf(";");//取;的索引，前面都是我们的数据
        		int indext2F = data.indexOf(":");//取:号的索引，但有些结构体可能存在不带默认值的注释:
        		// A ':' before ';' marks a bit-field width, so the cut is made there: 'unsigned
        		// int flag : 3;' keeps 'unsigned int flag'. A ':' after ';' is ignored.
        		if(indext2F>0){//存在:
        			if(indext2F<indextoF){//表示位域注释:，数据为:号前的
        				indextoF=indext2F;
                	}        			
                }
        		data=data.substring(0, indextoF);//截取；前的数据
        		indextoF=data.length()-1;
        		while(indextoF>=0&&data.charAt(indextoF)==' ')//去掉尾部所有空格符
    			{
    				indextoF--;	
    			}      		
        		data=data.substring(0,indextoF+1);//截取数据
    			name.add(data);//加入到数组
        	}	
        	
        }
        int finalindex=listresource.size()-1;
        // Removes all whitespace, then ';' and everything after it, then '}', so '} Foo_t; // x'
        // yields 'Foo_t'. An existing entry with that name is replaced.
        String structName=listresource.get(finalindex);//倒数第一个是结构体名字	   	
        //处理结构体名字
        structName=structName.replaceAll("[\\s]+","");
        structName=structName.replaceAll(";.*","");//去除注释
        structName=structName.replaceAll("}","");	
        structTypeToMember.put(structName,name);		
    }
    //处理开头为struct的结构体
    public static void dealdataStruct1(List<String> listresource,Map<String, List<String>> structTypeToMember)
    {   
        List<String> name=new ArrayList<>();   
        // The key keeps the 'struct' keyword: 'struct Point {' yields 'struct Point'. The closing
        // line is excluded from the member loop and not used.
        String structName=listresource.get(0);//第一行含结构体名字
        //结构体的名字找到处理结构体名字
        structName=structName.replaceAll("[\\s]+", " ");
        structName=structName.replaceAll("[\\s]*\\{", " ");//去除{及其前面的空白
        structName=structName.trim();//去掉两端空格
        // Member cleanup here is the same sequence as in dealdataStruct, so both kinds of block
        // give members in the same form.
        for(int i=1;i<listresource.size()-1;i++)//截取中间的所有内容
        {       	
        	String data = listresource.get(i);//读取行数据
        	data=data.replaceAll("/.*"," ");//去掉/后的内容
        	data=data.replaceAll("[\\s]+"," ");//去除行中间的\s字符
        	data=data.replaceAll(" \\*", "*");//去除*前面的空格
        	data=data.replaceAll("\\[.*\\]", "");//去除[]的内容 
        	//类型和名字之间没有空格
        	int indexp0=data.lastIndexOf("*");//最后一个*的位置
        	if(indexp0>0&&data.charAt(indexp0+1)!=' ')
        	{
        		data=data.substring(0, indexp0+1)+" "+data.substring(indexp0+1,data.length());
        	}
        	int iindex=0;
            for(iindex=0;iindex<data.length()&&(data.charAt(iindex)==' '||data.charAt(iindex)=='{');iindex++);//找到第一个非空格符，表示有内容
            if(iindex!=data.length()&&data.contains(";"))//表示不是全部空格的内容，且是带;的成员行 
            {
            	data=data.substring(iindex,data.length());		//去掉开头所有的空格		
            	int indextoF = data.indexOf(";");//取;的索引，前面都是我们的数据
            	int indext2F = data.indexOf(":");//取:号的索引，但有些结构体可能存在不带默认值的注释:
            	if(indext2F>0){//存在:
            		if(indext2F<indextoF){//表示位域注释:，数据为:号前的
            			indextoF=indext2F;
                    }
                 }          		
            	  data=data.substring(0, indextoF);//截取；前的数据
            	  indextoF=data.length()-1;//取最后一个元素索引
            	  while(indextoF>=0&&data.charAt(indextoF)==' ')//去掉尾部所有的空格
        		  {
        				indextoF--;	
        		   }  
        		   data=data.substring(0,indextoF+1);//截取数据
        		   name.add(data);
            }	
        }
        structTypeToMember.put(structName,name);
    }
    
    /**
     * Parses one file and prints each struct name, then its members each followed by ';', with a
     * blank line between structs.
     */
    public static void main(String[] args) {
    	Map<String, List<String>> structTypeToMember = new HashMap<>();//映射structType到它的成员属性类型和变量名
        parseStruct("C:\\Users\\Administrator\\Desktop\\new\\include\\DspCtrlTab.h",structTypeToMember);
        Iterator<Map.Entry<String, List<String>>> entries = structTypeToMember.entrySet().iterator(); 
        while (entries.hasNext()) { 
     	    Map.Entry<String, List<String>> entry = entries.next(); 
     	    System.out.println(entry.getKey()); 
     	    List<String> value = entry.getValue();
     	    for(int i=0;i<value.size();i++)
     	    {
     		    System.out.println(value.get(i)+";");
     	    }
     	    System.out.println();
         }
        
    }
}
