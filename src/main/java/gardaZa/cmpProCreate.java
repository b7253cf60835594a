/*
 * Adds #include lines for a list of SPB function names to App/Include/SpbLib.h under a project
 * directory. It inserts them just before the file's final #endif and rewrites the file in place as
 * UTF-8.
 */
package gardaZa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class cmpProCreate 
{
	//===============更新构件库文件============
	public static void modifySpbInclude(List<String> spbNameList, String cmpProjectPath) throws IOException
	{
		// 构件库文件路径
		String spbLibIncludeFile = cmpProjectPath + "/App/Include/SpbLib.h";
		// 1、解析SPB库头文件
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(spbLibIncludeFile), "utf-8"));
		String line = "";
		while ((line = bufferedReader.readLine()) != null) 
		{
			// Every line is re-joined with \n, so original line endings become \n when the file is
			// written back.
			stringBuffer.append(line + "\n");
		}
		bufferedReader.close();
		String data = stringBuffer.toString();
		// 2、添加构件库头文件
		String strInclude = "";
		// Existing includes are not checked, so calling again with the same names adds them a
		// second time.
		for (int i = 0; i < spbNameList.size(); i++)
		{
			String spbName = spbNameList.get(i);
			strInclude = strInclude + "#include <" + spbName + ".h>"+"\n";
		}
		// For names func1 and func2 the block is "#include <func1.h>\n#include
		// <func2.h>\n\n#endif".
		strInclude = strInclude + "\n" + "#endif";
		// 3、替换原集合文件End：只替换最后一个#endif（头文件保护的结束），其后不再有#endif
		data = data.replaceAll("#endif(?![\\s\\S]*#endif)",strInclude);
		
		// If the file has no #endif, the pattern matches nothing and the file is rewritten
		// unchanged.
		FileOutputStream fileOut = new FileOutputStream(new File(spbLibIncludeFile));
		OutputStreamWriter output = new OutputStreamWriter(fileOut, "utf-8");
		output.write(data);
		output.flush();
		output.close();
	}
	
	public static void main(String[] args) throws IOException 
	{
		List<String> spbNameList = new ArrayList<String>();
		spbNameList.add("func1");
		spbNameList.add("func2");
		spbNameList.add("func3");
		String cmpProjectPath = "C:\\Users\\Administrator\\Desktop\\appApi\\Frame_New";
		modifySpbInclude(spbNameList,cmpProjectPath);
	}
}
