/*
 * Builds a topic file from a user topic configuration in the test resources and compares the
 * resulting XML as text.
 */
package lannedor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopicConfigTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void createUserDefineTopicPutsReceiversUnderSubCmpAndSendersUnderPubCmp() throws Exception {
		// The output goes to the temporary folder, which is deleted after the test.
		File topicFile = new File(m_tmp.getRoot(), "userDefineTopic.xml");
		// This test never creates the file named by the first argument, so the expected output
		// depends on the other two arguments.
		TopicConfig.createUserDefineTopic("unused.xml", "src/test/resources/userConfigTopic.xml", topicFile.getPath());
		// Whitespace between tags is removed, so indentation does not affect the match.
		String xml = new String(Files.readAllBytes(topicFile.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
		// the receiver B subscribes to A's topic; "->" is written back unescaped
		assertTrue(xml, xml.contains("<root><subCmp><cmp cmpname=\"B\"><subscribe><topic name=\"CmpAtoCmpB\" FromID=\"A\">"
				+ "<dataStream end=\"pIn_fir\" length=\"\" start=\"\"/><dataStream end=\"pCfg->len_dpc\" length=\"\" start=\"\"/>"
				+ "</topic></subscribe></cmp></subCmp>"));
		// the sender A publishes to B
		assertTrue(xml, xml.contains("<pubCmp><cmp cmpname=\"A\"><publish><topic pubPoll=\"\" ToCmpName=\"B\" name=\"CmpAtoCmpB\">"
				+ "<dataStream start=\"pOut_fft\" length=\"\" end=\"\"/></topic></publish></cmp></pubCmp></root>"));
	}
}
