/*
 * Checks the C header and source generated for a component against expected text. The first test
 * uses a model from the test resources. The second uses an inline model with no ports, then a
 * model path that does not exist.
 */
package OblaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpbFrameAutoGenTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void createSpbFrameFileWritesHeaderAndSource() throws Exception {
		File saveDir = m_tmp.getRoot();
		// The outputs are named after the model's function name, here SpbFir.h and SpbFir.c in the
		// save folder.
		new SpbFrameAutoGen().createSpbFrameFile("src/test/resources/SpbFirModel.xml",
				"src/test/resources/SpbTemplate.h", "src/test/resources/SpbTemplate.c", saveDir.getPath());
		// Read as UTF-8 because the generated text contains Chinese comment lines.
		String header = new String(Files.readAllBytes(new File(saveDir, "SpbFir.h").toPath()), StandardCharsets.UTF_8);
		String src = new String(Files.readAllBytes(new File(saveDir, "SpbFir.c").toPath()), StandardCharsets.UTF_8);
		// each generated header gets its own include guard
		assertTrue(header, header.startsWith("#ifndef _SPBFIR_H_\n#define _SPBFIR_H_\n#include \"SpbFirDef.h\"\n"));
		// struct members collapse into one parameter named by the variable: pCfg->x gives pCfg, stState.x gives stState
		String declaration = "int SpbFir(float* pIn,\n           FirCfg* pCfg,\n           FirState stState,\n           float* pOut)";
		assertTrue(header, header.contains("// 对外开放构件函数说明\n" + declaration + ";\n#endif"));
		assertTrue(header, header.contains(" * 函数功能：FIR滤波\n"));
		// a parameter that is both input and output is IO
		assertTrue(header, header.contains(" * [CBase144] |pCfg                     |FirCfg*                  |I                   |\n"
				+ " * [CBase144] |stState                  |FirState                 |IO                  |\n"
				+ " * [CBase144] |pOut                     |float*                   |O                   |\n"));
		assertTrue(src, src.startsWith("#include \"SpbFir.h\"\n// 构件函数代码\n/**\n * [CBase143]int SpbFir("));
		// The source repeats the declaration without the semicolon and gives it a body that only
		// returns SPB_TRUE_FLAG.
		assertTrue(src, src.endsWith(" **/\n" + declaration + "\n{\n    return SPB_TRUE_FLAG;\n}\n"));
	}

	@Test
	public void createSpbFrameFileClosesAnEmptyParameterListAndWritesNothingWithoutAModel() throws Exception {
		File model = m_tmp.newFile("SpbNoneModel.xml");
		// Both the input element and the output element are empty, so the generated function takes
		// no parameters.
		Files.write(model.toPath(), "<root><基本属性><函数名 name=\"SpbNone\"/><显示名 name=\"空\"/><输入/><输出/></基本属性></root>"
				.getBytes(StandardCharsets.UTF_8));
		File saveDir = m_tmp.newFolder("none");
		new SpbFrameAutoGen().createSpbFrameFile(model.getPath(), "src/test/resources/SpbTemplate.h",
				"src/test/resources/SpbTemplate.c", saveDir.getPath());
		String header = new String(Files.readAllBytes(new File(saveDir, "SpbNone.h").toPath()), StandardCharsets.UTF_8);
		String src = new String(Files.readAllBytes(new File(saveDir, "SpbNone.c").toPath()), StandardCharsets.UTF_8);
		assertTrue(header, header.endsWith("// 对外开放构件函数说明\nint SpbNone();\n#endif\n"));
		assertTrue(src, src.endsWith(" **/\nint SpbNone()\n{\n    return SPB_TRUE_FLAG;\n}\n"));
		// a model that cannot be read is reported, and no files are written
		File emptyDir = m_tmp.newFolder("missing");
		// This path under the temporary root is never created.
		assertThrows(IllegalArgumentException.class, () -> new SpbFrameAutoGen().createSpbFrameFile(
				new File(m_tmp.getRoot(), "missing.xml").getPath(), "src/test/resources/SpbTemplate.h",
				"src/test/resources/SpbTemplate.c", emptyDir.getPath()));
		assertEquals(0, emptyDir.list().length);
	}
}
