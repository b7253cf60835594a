package headerfile;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HeaderParseTest {
	private static final String HEADER = "src/test/resources/SpbDpc.h";
	// typedef form keyed by the name after "}", struct form keyed by "struct Name";
	// pointers keep '*' on the type, arrays and bit-field widths are cut
	private static final String STRUCTS = "{DpcCfg=[unsigned int uiLen, float* pBuf, int iMode], "
			+ "struct DpcState=[int iCnt, char* pName]}";

	@Test
	public void parseHeaderFileSortsPortsByDirection() {
		Map<String, String> inputs = new HashMap<String, String>();
		Map<String, String> outputs = new HashMap<String, String>();
		Map<String, List<String>> structs = new HashMap<String, List<String>>();
		Map<String, Integer> indices = new HashMap<String, Integer>();
		HeadFile.parseHeaderFile(HEADER, inputs, outputs, structs, indices);
		// I goes to the inputs, O to the outputs, IO to both
		assertEquals("{pCfg=DpcCfg*, pIn=float*, pState=DpcState*}", new TreeMap<String, String>(inputs).toString());
		assertEquals("{pOut=float*, pState=DpcState*}", new TreeMap<String, String>(outputs).toString());
		assertEquals("{pCfg=1, pIn=0, pOut=3, pState=2}", new TreeMap<String, Integer>(indices).toString());
		assertEquals(STRUCTS, new TreeMap<String, List<String>>(structs).toString());
	}

	@Test
	public void parseStructReadsTypedefAndStructForms() {
		Map<String, List<String>> structs = new HashMap<String, List<String>>();
		Struc.parseStruct(HEADER, structs);
		assertEquals(STRUCTS, new TreeMap<String, List<String>>(structs).toString());
	}
}
