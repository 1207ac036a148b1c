/*
 * These tests copy the sample tree under stubs/sample into a fresh JUnit temporary folder before
 * each test, and send System.out and System.err into byte buffers that are swapped back
 * afterwards. Most tests call TopicsUtilities.main with the map path, the temp directory, the out
 * directory, "plugin" and an action, then check the captured output and the files left in the
 * copy. Failure cases take a snapshot of every file before the run and require an equal snapshot
 * after it, so a failed run must leave nothing changed. The other tests call
 * collateGlossaryTopics, createGlossaryMetFile, processTopicRefNode and TopicNodeSorter directly
 * on the copied files.
 */
package com.selnenia.action.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the collator on a copy of the sample job in stubs/sample, through main as the publishing
 * run calls it.
 */
public class TopicsUtilitiesTest {

	/**
	 * MAP is the sample's root map. API is the topic whose GUID the generated topic must use as
	 * the id of the API title, and which must not end up in the toc.
	 */
	static final String MAP = "GUID-5A1E0000-0000-4000-8000-000000000001.ditamap";
	static final String API = "GUID-5A1E0000-0000-4000-8000-000000000021.xml";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Path temp;
	Path out;
	ByteArrayOutputStream stdout = new ByteArrayOutputStream();
	ByteArrayOutputStream stderr = new ByteArrayOutputStream();
	/**
	 * The real streams are read when the test object is built, which is before copySample replaces
	 * them, so restoreStreams can put back the originals.
	 */
	PrintStream oldOut = System.out;
	PrintStream oldErr = System.err;

	@Before
	public void copySample() throws IOException {
		Path source = Paths.get("stubs", "sample");
		Path target = folder.getRoot().toPath();
		// Files.walk returns a directory before its contents, so each directory is created before
		// anything is copied into it.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : files.collect(Collectors.toList())) {
				// The first path walked is the source itself. It relativizes to an empty path,
				// which resolves to the target root; createDirectories accepts that existing
				// folder. Resolving the string form lets the relative path join the target as
				// plain text.
				Path copy = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(copy);
				} else {
					// Files.copy is called without options, so it would fail on an existing file;
					// each test gets a new, empty temporary folder.
					Files.copy(p, copy);
				}
			}
		}
		temp = target.resolve("temp");
		out = target.resolve("out");
		// Autoflush is on so that everything printed reaches the buffers before the assertions
		// read them.
		System.setOut(new PrintStream(stdout, true));
		System.setErr(new PrintStream(stderr, true));
	}

	@After
	public void restoreStreams() {
		System.setOut(oldOut);
		System.setErr(oldErr);
	}

	void run(String... args) {
		TopicsUtilities.main(args);
	}

	void runSample(String action) {
		// The five arguments follow the usage main expects: map file, temp directory, output
		// directory, "plugin", action.
		run(temp.resolve(MAP).toString(), temp.toString(), out.toString(), "plugin", action);
	}

	Map<String, String> snapshot() throws IOException {
		// Each entry maps a file path to its content, so an added, removed or edited file makes
		// two snapshots unequal.
		Map<String, String> files = new TreeMap<String, String>();
		try (Stream<Path> walk = Files.walk(folder.getRoot().toPath())) {
			for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
				files.put(p.toString(), read(p));
			}
		}
		return files;
	}

	static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	/** The one file of the folder with the given ending whose name is not the sample's. */
	static Path newFile(Path dir, String ending) {
		// Names starting with GUID-5A1E belong to the sample, and files without a GUID- prefix,
		// such as .job.xml, are skipped. Exactly one match is required, which is the generated
		// file.
		File[] found = dir.toFile().listFiles((d, name) -> name.startsWith("GUID-") && !name.startsWith("GUID-5A1E") && name.endsWith(ending));
		assertEquals(1, found.length);
		return found[0].toPath();
	}

	void assertGlossaryWritten() throws IOException {
		assertTrue(stdout.toString().contains("ExecStatus is :true"));
		Path topicFile = newFile(temp, ".xml");
		// The topic id is the file name without .xml; for example, GUID-X.xml gives GUID-X.
		String guid = topicFile.getFileName().toString().replace(".xml", "");
		String topic = read(topicFile);
		assertTrue(topic.contains("<topic id=\"" + guid + "\" xml:lang=\"en-us\">"));
		assertTrue(topic.contains(">Glossary</title>"));
		assertTrue(topic.contains(">This glossary includes the terms used in this document.</shortdesc>"));
		// Splitting on "<section " gives one more part than there are matches when text follows
		// the last match, so four parts means three sections.
		assertEquals(3, topic.split("<section ").length - 1);
		assertTrue(topic.contains("<title id=\"GUID-5A1E0000-0000-4000-8000-000000000021\">API</title>"));
		assertTrue(topic.contains(">A set of calls that one program offers to another.</p>"));
		assertTrue(topic.contains(">Application Programming Interface</p>"));
		assertTrue(topic.contains(">Programming interface</p>"));
		assertTrue(topic.contains(">ditamap</title>"));
		// The entries must be sorted by term, so API comes before API key.
		assertTrue(topic.indexOf(">API</title>") < topic.indexOf(">API key</title>"));

		String page = read(out.resolve(guid + ".html"));
		assertTrue(page.startsWith("<div><div><h2>Glossary</h2><p>This glossary includes the terms used in this document.</p></div>"));
		assertTrue(page.contains("<h3>API</h3><p>A set of calls that one program offers to another.</p><p>Application Programming Interface</p><p>Programming interface</p>"));
		assertTrue(page.contains("<h3>ditamap</h3>"));
		assertTrue(page.indexOf("<h3>API</h3>") < page.indexOf("<h3>API key</h3>"));

		Document job = new TopicsUtilities().ReadXML(temp.resolve(".job.xml").toString());
		// The third file element of the job is expected to be the entry added for the new topic,
		// marked as dita.
		Element added = (Element) job.getElementsByTagName("file").item(2);
		assertEquals(guid + ".xml", added.getAttribute("uri"));
		assertEquals("dita", added.getAttribute("format"));

		String toc = read(out.resolve("toc.xml"));
		assertTrue(toc.contains("docid=\"" + guid + "\" filename=\"" + guid + ".xml\""));
		assertTrue(toc.contains("GUID-5A1E0000-0000-4000-8000-000000000010.xml"));
		// The toc gains the new topic and keeps the sample topic ending in 010, but does not list
		// the API glossary topic.
		assertFalse(toc.contains(API));
	}

	@Test
	public void fewerThanFiveArgumentsPrintUsageAndWriteNothing() throws IOException {
		Map<String, String> before = snapshot();
		// Only two of the five arguments are given.
		run(temp.resolve(MAP).toString(), temp.toString());
		assertTrue(stderr.toString().contains("Incorrect Arguments."));
		assertTrue(stdout.toString().contains(TopicsUtilities.USAGE));
		assertEquals(before, snapshot());
	}

	@Test
	public void generateWritesTopicPageJobAndToc() throws IOException {
		runSample("generate");
		assertGlossaryWritten();
	}

	@Test
	public void allDoesWhatGenerateDoes() throws IOException {
		runSample("all");
		assertGlossaryWritten();
	}

	@Test
	public void unknownActionFailsAndWritesNothing() throws IOException {
		Map<String, String> before = snapshot();
		// The action check is case-sensitive: "Generate" is rejected even though "generate" works.
		runSample("Generate");
		assertTrue(stderr.toString().contains("Invalid Action."));
		assertTrue(stderr.toString().contains("Generating Glossary Topics collated failed."));
		assertEquals(before, snapshot());
	}

	@Test
	public void missingGlossaryTopicFailsTheRunAndWritesNothing() throws IOException {
		// With this glossary topic removed, the run must fail and leave every file unchanged.
		Files.delete(temp.resolve("sub/GUID-5A1E0000-0000-4000-8000-000000000023.xml"));
		Map<String, String> before = snapshot();
		runSample("generate");
		assertTrue(stderr.toString().contains("Generating Glossary Topics collated failed."));
		assertEquals(before, snapshot());
	}

	@Test
	public void missingTocLeavesTheRunSuccessful() throws IOException {
		Files.delete(out.resolve("toc.xml"));
		runSample("generate");
		assertTrue(stdout.toString().contains("ExecStatus is :true"));
		// A missing toc is not created again, and the run still reports success.
		assertFalse(out.resolve("toc.xml").toFile().exists());
	}

	@Test
	public void utf16TocStaysReadableAfterTheUpdate() throws IOException {
		Path toc = out.resolve("toc.xml");
		// The declaration is changed together with the byte encoding, so the rewritten UTF-16 toc
		// is a consistent document before the run updates it.
		Files.write(toc, read(toc).replace("UTF-8", "UTF-16").getBytes(StandardCharsets.UTF_16));
		runSample("generate");
		Document updated = new TopicsUtilities().ReadXML(toc.toString());
		assertNotNull(updated);
		// Two topic elements: the sample's own entry plus the one added for the new glossary
		// topic.
		assertEquals(2, updated.getElementsByTagName("topic").getLength());
	}

	@Test
	public void nestedMapsAreFollowedAndRepeatedEntriesCollectedOnce() throws Exception {
		Files.write(temp.resolve("sub/empty.ditamap"), "<map><title>No entries</title></map>".getBytes(StandardCharsets.UTF_8));
		Path map = temp.resolve("twice.ditamap");
		// The API topic is referenced twice, once by exact href and once in lower case, and nested
		// maps are included, one of them with no entries. The expected result of API and ditamap
		// shows that the lower-case href is collected only once and the empty map adds nothing.
		Files.write(map, ("<map><glossarylist><topicref href=\"" + API + "\"/><mapref href=\"sub/empty.ditamap\" format=\"ditamap\"/>"
				+ "<mapref href=\"sub/GUID-5A1E0000-0000-4000-8000-000000000002.ditamap\" format=\"ditamap\"/>"
				+ "<topicref href=\"" + API.toLowerCase() + "\" format=\"dita\"/></glossarylist></map>").getBytes(StandardCharsets.UTF_8));
		TopicsUtilities tu = new TopicsUtilities();
		tu.collateGlossaryTopics(map.toString(), tu);
		List<String> terms = new ArrayList<String>();
		for (TopicNodeDetails td : tu.getGlossaryTopicsList()) {
			terms.add(td.getTopicGlossaryTerm());
		}
		assertEquals(Arrays.asList("API", "ditamap"), terms);
	}

	@Test
	public void glossaryMetFileCopiesTheFirstEntrysObjectWithTheNewGuid() throws Exception {
		TopicsUtilities tu = new TopicsUtilities();
		tu.collateGlossaryTopics(temp.resolve(MAP).toString(), tu);
		String metFile = temp.resolve("GUID-NEW.met").toString();
		// The met file is written only after collation, because it copies the first collected
		// entry's object.
		assertTrue(tu.createGlossaryMetFile(metFile, tu, "GUID-NEW"));
		Document met = tu.ReadXML(metFile);
		assertNotNull(met);
		assertEquals("ishobject", met.getDocumentElement().getNodeName());
		assertEquals("GUID-NEW", met.getDocumentElement().getAttribute("ishref"));
		assertEquals("ISHModule", met.getDocumentElement().getAttribute("ishtype"));
	}

	@Test
	public void sorterOrdersByTitleIgnoringCase() {
		// In plain String order "Gamma" would come before "beta", so the expected order b, c, a
		// shows that case is ignored.
		ArrayList<TopicNodeDetails> nodes = new ArrayList<TopicNodeDetails>(Arrays.asList(
				new TopicNodeDetails("c.xml", "beta"), new TopicNodeDetails("a.xml", "Gamma"), new TopicNodeDetails("b.xml", "Alpha")));
		List<String> hrefs = new ArrayList<String>();
		for (TopicNodeDetails td : new TopicNodeSorter(nodes).getSortedTopicListBytTitle()) {
			hrefs.add(td.getHref());
		}
		assertEquals(Arrays.asList("b.xml", "c.xml", "a.xml"), hrefs);
	}

	@Test
	public void processTopicRefNodeCollectsInTheH2Layout() throws IOException {
		Path map = temp.resolve("one.ditamap");
		Files.write(map, ("<map><topicref href=\"" + API + "\"/></map>").getBytes(StandardCharsets.UTF_8));
		TopicsUtilities tu = new TopicsUtilities();
		// The single topicref is processed directly, without going through collateGlossaryTopics
		// or main.
		tu.processTopicRefNode(tu.getDocument(map.toString()).getElementsByTagName("topicref").item(0), map.toString(), tu);
		assertEquals(1, tu.getGlossaryTopicsList().size());
		// Each part of the collected content is followed by a </br>. The term and each alternate
		// form are placed in h2 headings, and the definition is placed in a div.
		assertEquals("<h2>API</br></h2></br><div>A set of calls that one program offers to another.</br></div></br>"
				+ "<div><h2>Application Programming Interface</h2></div></br><div><h2>Programming interface</h2></div></br>",
				tu.getGlossaryTopicsList().get(0).getTopicContent());
	}
}
