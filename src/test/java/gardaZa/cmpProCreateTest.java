/*
 * Checks that modifySpbInclude adds one include line for each component name to
 * App/Include/SpbLib.h under the given root.
 */
package gardaZa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class cmpProCreateTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void modifySpbIncludeAddsIncludesBeforeTheLastEndif() throws Exception {
		File spbLib = new File(m_tmp.newFolder("App", "Include"), "SpbLib.h");
		String head = "#ifndef _SPBLIB_H_\n#define _SPBLIB_H_\n#ifdef WIN32\n#include <SpbWin.h>\n#endif\n#include <SpbBase.h>\n";
		Files.write(spbLib.toPath(), (head + "#endif\n").getBytes(StandardCharsets.UTF_8));
		// The includes keep the list's order, SpbFir before SpbDpc. A blank line follows them
		// before the final #endif, while the inner #endif earlier in the file stays where it is.
		cmpProCreate.modifySpbInclude(Arrays.asList("SpbFir", "SpbDpc"), m_tmp.getRoot().getPath());
		// the #endif of an inner conditional block is left alone
		assertEquals(head + "#include <SpbFir.h>\n#include <SpbDpc.h>\n\n#endif\n",
				new String(Files.readAllBytes(spbLib.toPath()), StandardCharsets.UTF_8));
	}
}
