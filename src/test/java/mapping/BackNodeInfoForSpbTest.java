/*
 * Runs writeBackDeployScheme on a copy of workMode.xml from the test resources, so the original
 * stays unchanged, then matches fragments of the rewritten XML. The second test checks that a
 * missing scheme file or a missing work-mode file raises IllegalArgumentException.
 */
package mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackNodeInfoForSpbTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void writeBackDeploySchemeUpdatesNodesAndPolls() throws Exception {
		File workMode = new File(m_tmp.getRoot(), "workMode.xml");
		// The copy is needed because the call rewrites the work-mode file in place.
		Files.copy(Paths.get("src/test/resources/workMode.xml"), workMode.toPath());
		BackNodeInfoForSpb.writeBackDeployScheme(workMode.getPath(), "src/test/resources/scheme.xml");
		// Whitespace between tags is removed before matching, so formatting does not matter.
		String xml = new String(Files.readAllBytes(workMode.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
		// f1's component C1 is copied onto N1 and N2: its parallel count, owner, both nodes, 2 polls and config 2
		assertTrue(xml, xml.contains("<variable name=\"uiParallelNum\"><赋值 name=\"2\"/></variable><variable name=\"pIn\"><赋值 name=\"x\"/>"
				+ "</variable></输入></基本属性><层级属性><所属部件 name=\"C1\"/><部署配置><轮循次数 name=\"2\"/><轮循配置 name=\"2\"/>"
				+ "<所属节点 name=\"N1\" cmpName=\"C1\"/><所属节点 name=\"N2\" cmpName=\"C1_1\"/></部署配置>"));
		// C1 (2 copies) sends to C2 (one): the receiving side polls 2 with config 3
		assertTrue(xml, xml.contains("<variable name=\"uiCompCore\"><赋值 name=\"1\"/></variable></输入></基本属性><层级属性><所属部件 name=\"C2\"/>"
				+ "<部署配置><轮循次数 name=\"2\"/><轮循配置 name=\"3\"/><所属节点 name=\"N2\" cmpName=\"C2\"/></部署配置>"));
		// C3 (one) sends to C1 (2 copies): the sending side polls 2 with config 1
		assertTrue(xml, xml.contains("<node id=\"f3\"><层级属性><所属部件 name=\"C3\"/>"
				+ "<部署配置><轮循次数 name=\"2\"/><轮循配置 name=\"1\"/><所属节点 name=\"N1\" cmpName=\"C3\"/></部署配置>"));
	}

	@Test
	public void unreadableFilesAreReportedAndTheWorkModeFileIsLeftAlone() throws Exception {
		File workMode = new File(m_tmp.getRoot(), "workMode.xml");
		Files.copy(Paths.get("src/test/resources/workMode.xml"), workMode.toPath());
		// missing.xml is never created under the temporary root.
		String missing = new File(m_tmp.getRoot(), "missing.xml").getPath();
		assertThrows(IllegalArgumentException.class, () -> BackNodeInfoForSpb.writeBackDeployScheme(workMode.getPath(), missing));
		// The work-mode file still matches the resource byte for byte, so the failed call wrote
		// nothing to it.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/workMode.xml")), Files.readAllBytes(workMode.toPath()));
		// The reverse case: here the work-mode file itself is missing.
		assertThrows(IllegalArgumentException.class, () -> BackNodeInfoForSpb.writeBackDeployScheme(missing, "src/test/resources/scheme.xml"));
	}
}
