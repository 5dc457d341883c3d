/*
 * VerificationServer: a plain stand-in for the real verification server, which these machines do
 * not have. The tool starts it like the real one: `java stubs/VerificationServer.java` talks over
 * standard input and output, `java stubs/VerificationServer.java --port N` serves one client at a
 * time over TCP on the loopback address (port 0 picks a free port; the port is printed).
 *
 * It reads the model the tool sends (the XML file format) and computes on the location structure
 * only: the processes of the system line, problems (unknown templates, templates without an
 * initial location, unbalanced brackets), the initial state, the successors of a state (an edge
 * alone, or a c! edge with a c? edge of another process) and queries E<> f / A[] f over P.loc,
 * deadlock, true, false, not, and, or, imply. Guards, invariants, updates and clocks are not
 * evaluated: a query that needs them is answered M (maybe).
 *
 * Protocol: one request per line, each answer ends with a line "ok" or "error <message>".
 *   version                      -> version <text>
 *   options                      -> info <line> ...
 *   model <escaped xml>          -> problem <type> <path> <line> <column> <lastLine> <lastColumn> <message> ...
 *                                   process <template index> <name> / arg <parameter> <value> ...
 *   initial                      -> state <location index per process>
 *   successors <locations>       -> transition <n> <process> <edge> (n pairs) <target locations> ...
 *   query <options>\t<formula>   -> result T|F|M, then on request trace <n> and n lines step <as transition>
 *   cancel                       (no answer; stops the running query, which answers "error Cancelled.")
 * Escaped text has \\, \n, \r and \t for backslash, newline, return and tab.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VerificationServer {
    /**
     * The version text is fixed here, whereas a real verification server reports its own build.
     */
    static final String VERSION = "Stand-in verification server 1.0 (location structure only)";

    public static void main(String[] args) throws Exception {
        int port = -1;
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
        if (port < 0) {
            new Session(System.in, System.out).run();
            return;
        }
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Listening on port " + server.getLocalPort());
            System.out.flush();
            while (true) {
                try (Socket socket = server.accept()) {
                    new Session(socket.getInputStream(), socket.getOutputStream()).run();
                } catch (IOException e) {
                    System.err.println("Connection failed: " + e.getMessage());
                }
            }
        }
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    static String unescape(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Thrown for a request that cannot be answered; its message goes back as "error". */
    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** One client: a reader that takes "cancel" at once and a worker that answers the rest in order. */
    static final class Session {
        final BufferedReader in;
        final PrintStream out;
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile boolean cancelled;
        Model model;

        Session(InputStream in, OutputStream out) throws IOException {
            this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            this.out = new PrintStream(out, false, "UTF-8");
        }

        void run() throws IOException {
            Thread worker = new Thread(() -> {
                try {
                    for (String line; !(line = queue.take()).isEmpty(); )
                        answer(line);
                } catch (InterruptedException e) {
                }
            });
            worker.start();
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.equals("cancel"))
                        cancelled = true;
                    else if (!line.isEmpty()) {
                        // reset here, in arrival order, so a cancel sent after this query is kept
                        if (line.startsWith("query "))
                            cancelled = false;
                        queue.add(line);
                    }
                }
            } finally {
                cancelled = true;
                queue.add("");
                try {
                    worker.join();
                } catch (InterruptedException e) {
                }
            }
        }

        void answer(String line) {
            String command = line.split(" ", 2)[0];
            String rest = line.length() > command.length() ? line.substring(command.length() + 1) : "";
            try {
                switch (command) {
                    case "version":
                        out.println("version " + VERSION);
                        break;
                    case "options":
                        for (String info : OPTIONS_INFO)
                            out.println("info " + info);
                        break;
                    case "model":
                        model = null;
                        Model m = new Model(unescape(rest));
                        for (String problem : m.problems)
                            out.println(problem);
                        if (m.errors == 0) {
                            model = m;
                            for (Process p : m.processes) {
                                out.println("process " + p.template.index + " " + p.name);
                                for (Map.Entry<String, String> arg : p.args.entrySet())
                                    out.println("arg " + arg.getKey() + " " + arg.getValue());
                            }
                        }
                        break;
                    case "initial":
                        out.println("state " + locations(loaded().initial()));
                        break;
                    case "successors":
                        Model current = loaded();
                        for (Step step : current.successors(current.state(rest)))
                            out.println("transition " + step);
                        break;
                    case "query":
                        String[] parts = rest.split("\t", 2);
                        if (parts.length < 2)
                            throw new Failure("A query needs options and a formula.");
                        new Query(loaded(), this, unescape(parts[0]), unescape(parts[1])).check(out);
                        break;
                    default:
                        throw new Failure("Unknown request '" + command + "'.");
                }
                out.println("ok");
            } catch (Failure e) {
                out.println("error " + e.getMessage());
            } catch (RuntimeException e) {
                out.println("error " + e);
            }
            out.flush();
        }

        Model loaded() throws Failure {
            if (model == null)
                throw new Failure("No system has been compiled without errors.");
            return model;
        }
    }

    static final String[] OPTIONS_INFO = {
        "Stand-in verification server: it computes on the location structure only;",
        "guards, invariants, updates and clocks are not evaluated.",
        "Options (space separated words):",
        "  order=breadth | order=depth                  search order (default breadth)",
        "  trace=none | trace=some | trace=shortest     diagnostic trace (default none)",
        "Queries: E<> f, A[] f (A<> f, E[] f and f --> g are answered maybe), where f uses",
        "  P.loc, deadlock, true, false, not (!), and (&&), or (||), imply and parentheses.",
        "  A formula that needs a variable or clock value is answered maybe.",
    };

    static String locations(int[] state) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < state.length; i++)
            b.append(i > 0 ? " " : "").append(state[i]);
        return b.toString();
    }

    /** A transition: the edges (process, edge index pairs, sender first) and the target state. */
    static final class Step {
        final int[] procs, edges, target;

        Step(int[] procs, int[] edges, int[] target) {
            this.procs = procs;
            this.edges = edges;
            this.target = target;
        }

        public String toString() {
            StringBuilder b = new StringBuilder().append(procs.length);
            for (int i = 0; i < procs.length; i++)
                b.append(' ').append(procs[i]).append(' ').append(edges[i]);
            return b.append(target.length > 0 ? " " : "").append(locations(target)).toString();
        }
    }

    static final class Template {
        int index, init = -1;
        String name, path;
        List<String> params = new ArrayList<>();
        List<String> locations = new ArrayList<>();
        List<int[]> edges = new ArrayList<>();
        List<String> syncs = new ArrayList<>();
        Set<String> identifiers = new HashSet<>();
    }

    static final class Process {
        final String name;
        final Template template;
        final Map<String, String> args = new LinkedHashMap<>();
        final List<String> channels = new ArrayList<>();
        final List<Character> kinds = new ArrayList<>();

        Process(String name, Template template, List<String> values) {
            this.name = name;
            this.template = template;
            for (int i = 0; i < values.size(); i++)
                args.put(template.params.get(i), values.get(i).trim());
            for (String sync : template.syncs) {
                String label = translate(sync).replaceAll("\\s+", "");
                char kind = label.endsWith("!") || label.endsWith("?") ? label.charAt(label.length() - 1) : 0;
                kinds.add(kind);
                channels.add(kind == 0 ? "" : label.substring(0, label.length() - 1));
            }
        }

        /** Replaces whole identifiers that are parameters by the arguments. */
        String translate(String text) {
            StringBuilder b = new StringBuilder();
            for (Token t : tokens(text)) {
                String arg = t.ident ? args.get(t.text) : null;
                b.append(arg != null ? arg : t.text);
            }
            return b.toString();
        }
    }

    /** The model: templates, processes, problems; successors computed from the locations. */
    static final class Model {
        final List<Template> templates = new ArrayList<>();
        final List<Process> processes = new ArrayList<>();
        final List<String> problems = new ArrayList<>();
        final Set<String> globals = new HashSet<>();
        int errors;

        Model(String xml) throws Failure {
            Element root;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            } catch (Exception e) {
                throw new Failure("Cannot read the model: " + e.getMessage());
            }
            String system = "";
            for (Element e : children(root, null)) {
                if (e.getTagName().equals("declaration")) {
                    check(e.getTextContent(), "/model/declaration");
                    globals.addAll(identifiers(e.getTextContent()));
                } else if (e.getTagName().equals("system")) {
                    system = e.getTextContent();
                    check(system, "/model/system");
                    globals.addAll(identifiers(system));
                } else if (e.getTagName().equals("template"))
                    readTemplate(e);
            }
            readSystem(system);
        }

        void problem(String type, String path, String text, int from, int to, String message) {
            if (type.equals("error"))
                errors++;
            int[] a = position(text, from), b = position(text, to);
            problems.add("problem " + type + " " + path + " " + a[0] + " " + a[1] + " " + b[0] + " " + b[1] + " " + message);
        }

        void readTemplate(Element element) {
            Template t = new Template();
            t.index = templates.size();
            t.path = "/model/template[" + (t.index + 1) + "]";
            templates.add(t);
            Map<String, Integer> ids = new HashMap<>();
            String init = null;
            for (Element e : children(element, null)) {
                String tag = e.getTagName(), text = e.getTextContent();
                if (tag.equals("name"))
                    t.name = text.trim();
                else if (tag.equals("parameter")) {
                    check(text, t.path + "/parameter");
                    t.identifiers.addAll(identifiers(text));
                    for (String part : split(text)) {
                        List<Token> ts = tokens(part.replaceAll("\\[[^\\]]*\\]\\s*$", ""));
                        for (int i = ts.size() - 1; i >= 0; i--)
                            if (ts.get(i).ident) {
                                t.params.add(ts.get(i).text);
                                break;
                            }
                    }
                } else if (tag.equals("declaration")) {
                    check(text, t.path + "/declaration");
                    t.identifiers.addAll(identifiers(text));
                } else if (tag.equals("location")) {
                    String path = t.path + "/location[" + (t.locations.size() + 1) + "]";
                    ids.put(e.getAttribute("id"), t.locations.size());
                    String name = "_L" + t.locations.size();
                    for (Element label : children(e, "label")) {
                        check(label.getTextContent(), path + "/label[@kind='" + label.getAttribute("kind") + "']");
                        if (label.getAttribute("kind").equals("name") && !label.getTextContent().trim().isEmpty())
                            name = label.getTextContent().trim();
                    }
                    t.locations.add(name);
                } else if (tag.equals("init")) {
                    if (init != null)
                        problem("error", t.path, "", 0, 0, "Template '" + t.name + "' has more than one initial location.");
                    init = e.getAttribute("ref");
                }
            }
            int count = 0;
            for (Element e : children(element, "edge")) {
                String path = t.path + "/edge[" + (++count) + "]", sync = "";
                Integer source = ref(e, "source", ids), target = ref(e, "target", ids);
                for (Element label : children(e, "label")) {
                    check(label.getTextContent(), path + "/label[@kind='" + label.getAttribute("kind") + "']");
                    if (label.getAttribute("kind").equals("synchronisation"))
                        sync = label.getTextContent();
                }
                if (source == null || target == null) {
                    problem("error", path, "", 0, 0, "The edge has no source or no target location.");
                    source = target = 0;
                }
                t.edges.add(new int[] { source, target });
                t.syncs.add(sync);
            }
            if (init != null && ids.containsKey(init))
                t.init = ids.get(init);
            else
                problem("error", t.path, "", 0, 0, "Template '" + t.name + "' has no initial location.");
        }

        static Integer ref(Element edge, String tag, Map<String, Integer> ids) {
            List<Element> list = children(edge, tag);
            return list.isEmpty() ? null : ids.get(list.get(0).getAttribute("ref"));
        }

        /** Processes of the system line: `Name = Template(args);` declarations and `system A, B;`. */
        void readSystem(String text) {
            String path = "/model/system";
            List<Token> ts = tokens(blank(text));
            ts.removeIf(t -> t.text.isBlank());
            Map<String, Token[]> instances = new HashMap<>();
            Map<String, List<String>> arguments = new HashMap<>();
            List<Token> names = null;
            int start = 0;
            for (int i = 0; i <= ts.size(); i++) {
                if (i < ts.size() && !ts.get(i).text.equals(";"))
                    continue;
                List<Token> st = ts.subList(start, i);
                start = i + 1;
                if (st.isEmpty())
                    continue;
                if (st.get(0).text.equals("system")) {
                    names = new ArrayList<>();
                    for (Token t : st.subList(1, st.size()))
                        if (t.ident)
                            names.add(t);
                } else if (st.size() >= 4 && st.get(0).ident && st.get(1).text.equals("=") && st.get(2).ident && st.get(3).text.equals("(")
                        && st.get(st.size() - 1).text.equals(")")) {
                    instances.put(st.get(0).text, new Token[] { st.get(0), st.get(2), st.get(st.size() - 1) });
                    String args = text.substring(st.get(3).end, st.get(st.size() - 1).start);
                    arguments.put(st.get(0).text, args.isBlank() ? new ArrayList<>() : split(args));
                }
            }
            if (names == null) {
                problem("error", path, text, text.length(), text.length(), "The system line is missing: add 'system P, Q;'.");
                return;
            }
            for (Token name : names) {
                Token[] instance = instances.get(name.text);
                Token tname = instance != null ? instance[1] : name;
                Template t = template(tname.text);
                List<String> args = instance != null ? arguments.get(name.text) : new ArrayList<>();
                if (t == null)
                    problem("error", path, text, tname.start, tname.end, "Unknown template '" + tname.text + "'.");
                else if (args.size() != t.params.size())
                    problem("error", path, text, tname.start, instance != null ? instance[2].end : tname.end,
                            "Template '" + t.name + "' takes " + t.params.size() + " argument(s), not " + args.size() + ".");
                else
                    processes.add(new Process(name.text, t, args));
            }
        }

        Template template(String name) {
            for (Template t : templates)
                if (name.equals(t.name))
                    return t;
            return null;
        }

        /** Reports the first unbalanced bracket of a text. */
        void check(String text, String path) {
            // Besides unknown templates, argument counts and missing initial locations or system
            // lines, only bracket balance is checked; declarations are not otherwise parsed, while
            // a real verification server compiles them and reports syntax and type errors.
            String clean = blank(text);
            Deque<Integer> open = new ArrayDeque<>();
            for (int i = 0; i < clean.length(); i++) {
                char c = clean.charAt(i);
                if ("([{".indexOf(c) >= 0)
                    open.push(i);
                else if (")]}".indexOf(c) >= 0) {
                    if (open.isEmpty() || "([{".indexOf(clean.charAt(open.peek())) != ")]}".indexOf(c)) {
                        problem("error", path, text, i, i + 1, "Unbalanced '" + c + "'.");
                        return;
                    }
                    open.pop();
                }
            }
            if (!open.isEmpty())
                problem("error", path, text, open.peek(), open.peek() + 1, "'" + clean.charAt(open.peek()) + "' is not closed.");
        }

        int[] initial() {
            int[] state = new int[processes.size()];
            for (int i = 0; i < state.length; i++)
                state[i] = processes.get(i).template.init;
            return state;
        }

        int[] state(String text) throws Failure {
            String[] parts = text.trim().isEmpty() ? new String[0] : text.trim().split(" +");
            if (parts.length != processes.size())
                throw new Failure("A state needs " + processes.size() + " locations.");
            int[] state = new int[parts.length];
            for (int i = 0; i < state.length; i++) {
                state[i] = Integer.parseInt(parts[i]);
                if (state[i] < 0 || state[i] >= processes.get(i).template.locations.size())
                    throw new Failure("No location " + state[i] + " in process " + processes.get(i).name + ".");
            }
            return state;
        }

        /** Edges alone (no channel synchronisation), then c! edges with the c? edges of other processes. */
        List<Step> successors(int[] state) {
            List<Step> steps = new ArrayList<>();
            for (int p = 0; p < state.length; p++) {
                Process sender = processes.get(p);
                List<int[]> edges = sender.template.edges;
                for (int e = 0; e < edges.size(); e++) {
                    // Guards and invariants are not evaluated here, so every edge leaving the
                    // current location counts as enabled, whereas a full verifier first drops
                    // edges whose guard is false.
                    if (edges.get(e)[0] != state[p])
                        continue;
                    char kind = sender.kinds.get(e);
                    if (kind == 0)
                        steps.add(step(state, new int[] { p }, new int[] { e }));
                    else if (kind == '!')
                        for (int q = 0; q < state.length; q++) {
                            Process receiver = processes.get(q);
                            for (int f = 0; q != p && f < receiver.template.edges.size(); f++)
                                if (receiver.template.edges.get(f)[0] == state[q] && receiver.kinds.get(f) == '?'
                                        && receiver.channels.get(f).equals(sender.channels.get(e)))
                                    steps.add(step(state, new int[] { p, q }, new int[] { e, f }));
                        }
                }
            }
            return steps;
        }

        Step step(int[] state, int[] procs, int[] edges) {
            int[] target = state.clone();
            for (int i = 0; i < procs.length; i++)
                target[procs[i]] = processes.get(procs[i]).template.edges.get(edges[i])[1];
            return new Step(procs, edges, target);
        }

        Process process(String name) {
            for (Process p : processes)
                if (p.name.equals(name))
                    return p;
            return null;
        }
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
                list.add((Element) n);
        return list;
    }

    /** Line and column (1-based) of an offset. */
    static int[] position(String text, int offset) {
        int line = 1, column = 1;
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else
                column++;
        }
        return new int[] { line, column };
    }

    /** The text with comments turned into blanks (line breaks kept, so positions stay). */
    static String blank(String text) {
        StringBuilder b = new StringBuilder(text);
        for (int i = 0; i + 1 < b.length(); i++) {
            String two = b.substring(i, i + 2);
            if (two.equals("//") || two.equals("/*")) {
                int end = two.equals("//") ? b.indexOf("\n", i) : b.indexOf("*/", i + 2);
                end = end < 0 ? b.length() : two.equals("//") ? end : end + 2;
                for (int j = i; j < end; j++)
                    if (b.charAt(j) != '\n')
                        b.setCharAt(j, ' ');
                i = end;
            }
        }
        return b.toString();
    }

    /** Splits at the commas outside brackets. */
    static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += "([{".indexOf(c) >= 0 ? 1 : ")]}".indexOf(c) >= 0 ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    static final class Token {
        final String text;
        final int start, end;
        final boolean ident, number;

        Token(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
            char c = text.charAt(0);
            ident = Character.isLetter(c) || c == '_';
            number = Character.isDigit(c);
        }
    }

    static final String[] OPERATORS = { "-->", "&&", "||", "==", "!=", "<=", ">=" };

    /** Identifiers, numbers, operators and the white space between them: joined they give the text back. */
    static List<Token> tokens(String text) {
        List<Token> list = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int j = i + 1;
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'))
                    j++;
            } else if (Character.isWhitespace(c)) {
                while (j < text.length() && Character.isWhitespace(text.charAt(j)))
                    j++;
            } else
                for (String op : OPERATORS)
                    if (text.startsWith(op, i)) {
                        j = i + op.length();
                        break;
                    }
            list.add(new Token(text.substring(i, j), i, j));
            i = j;
        }
        return list;
    }

    static Set<String> identifiers(String text) {
        Set<String> set = new HashSet<>();
        for (Token t : tokens(blank(text)))
            if (t.ident)
                set.add(t.text);
        return set;
    }

    /** Three-valued formula: 1 true, 0 false, 2 maybe. */
    interface Formula {
        int eval(int[] state, boolean deadlock);
    }

    static final Formula MAYBE = (s, d) -> 2;

    /** One query: parses the formula, searches the reachable states and writes result and trace. */
    static final class Query {
        final Model model;
        final Session session;
        final List<Token> ts;
        final String quantifier;
        int at;
        boolean depth, trace, shortest;

        Query(Model model, Session session, String options, String formula) {
            this.model = model;
            this.session = session;
            for (String word : options.trim().split("\\s+")) {
                String w = word.substring(word.indexOf('=') + 1);
                depth = w.equals("depth") ? true : w.equals("breadth") ? false : depth;
                trace = w.equals("some") || w.equals("shortest") ? true : w.equals("none") ? false : trace;
                shortest = w.equals("shortest") ? true : w.equals("some") ? false : shortest;
            }
            formula = formula.trim();
            quantifier = formula.length() >= 3 && Arrays.asList("E<>", "A[]", "A<>", "E[]").contains(formula.substring(0, 3)) ? formula.substring(0, 3) : "";
            ts = tokens(formula.substring(quantifier.length()));
            ts.removeIf(t -> t.text.isBlank());
        }

        void check(PrintStream out) throws Failure {
            boolean search = quantifier.equals("E<>") || quantifier.equals("A[]");
            Formula f = expression();
            if (quantifier.isEmpty()) {
                expect("-->");
                expression();
            }
            if (at < ts.size())
                throw syntax();
            // Only E<> and A[] are searched; A<>, E[] and leads-to queries are parsed and then
            // always answered maybe, where a real verifier decides them.
            if (!search) {
                out.println("result M");
                return;
            }
            boolean exists = quantifier.equals("E<>");
            List<int[]> states = new ArrayList<>();
            List<Integer> parents = new ArrayList<>();
            List<Step> steps = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            Deque<Integer> open = new ArrayDeque<>();
            int[] initial = model.initial();
            states.add(initial);
            parents.add(-1);
            steps.add(null);
            seen.add(Arrays.toString(initial));
            open.add(0);
            boolean maybe = false;
            int found = -1;
            while (!open.isEmpty() && found < 0) {
                if (session.cancelled)
                    throw new Failure("Cancelled.");
                int i = depth && !shortest ? open.removeLast() : open.removeFirst();
                List<Step> next = model.successors(states.get(i));
                int v = f.eval(states.get(i), next.isEmpty());
                if (v == (exists ? 1 : 0))
                    found = i;
                maybe |= v == 2;
                for (Step s : next)
                    if (seen.add(Arrays.toString(s.target))) {
                        states.add(s.target);
                        parents.add(i);
                        steps.add(s);
                        open.add(states.size() - 1);
                    }
            }
            out.println("result " + (found >= 0 ? (exists ? 'T' : 'F') : maybe ? 'M' : exists ? 'F' : 'T'));
            if (found >= 0 && trace) {
                LinkedList<Integer> path = new LinkedList<>();
                for (int i = found; i >= 0; i = parents.get(i))
                    path.addFirst(i);
                out.println("trace " + path.size());
                for (int i : path)
                    out.println("step " + (steps.get(i) == null ? "0 " + locations(states.get(i)) : steps.get(i).toString()));
            }
        }

        Failure syntax() {
            return new Failure(at < ts.size() ? "Syntax error in the query at '" + ts.get(at).text + "' (column " + (ts.get(at).start + quantifier.length() + 1) + ")."
                    : "The query ends too early.");
        }

        boolean accept(String... texts) {
            for (String t : texts)
                if (at < ts.size() && ts.get(at).text.equals(t)) {
                    at++;
                    return true;
                }
            return false;
        }

        void expect(String text) throws Failure {
            if (!accept(text))
                throw syntax();
        }

        Formula expression() throws Failure {
            Formula a = disjunction();
            if (!accept("imply"))
                return a;
            Formula b = expression();
            return (s, d) -> or(not(a.eval(s, d)), b.eval(s, d));
        }

        Formula disjunction() throws Failure {
            Formula a = conjunction();
            while (accept("or", "||")) {
                Formula x = a, b = conjunction();
                a = (s, d) -> or(x.eval(s, d), b.eval(s, d));
            }
            return a;
        }

        Formula conjunction() throws Failure {
            Formula a = negation();
            while (accept("and", "&&")) {
                Formula x = a, b = negation();
                a = (s, d) -> not(or(not(x.eval(s, d)), not(b.eval(s, d))));
            }
            return a;
        }

        Formula negation() throws Failure {
            if (accept("not", "!")) {
                Formula a = negation();
                return (s, d) -> not(a.eval(s, d));
            }
            Formula a = sum();
            // a comparison needs variable values
            if (accept("<", "<=", "==", "!=", ">=", ">")) {
                sum();
                // A comparison always answers maybe because these states hold no variable or clock
                // values, whereas a real verifier evaluates it.
                return MAYBE;
            }
            return a;
        }

        Formula sum() throws Failure {
            Formula a = primary();
            while (accept("+", "-", "*", "/", "%")) {
                primary();
                a = MAYBE;
            }
            return a;
        }

        Formula primary() throws Failure {
            if (accept("(")) {
                Formula a = expression();
                expect(")");
                return a;
            }
            if (accept("-")) {
                primary();
                return MAYBE;
            }
            if (accept("true"))
                return (s, d) -> 1;
            if (accept("false"))
                return (s, d) -> 0;
            if (accept("deadlock"))
                return (s, d) -> d ? 1 : 0;
            if (at >= ts.size() || !(ts.get(at).ident || ts.get(at).number))
                throw syntax();
            Token first = ts.get(at++);
            if (first.number)
                return MAYBE;
            Process p = model.process(first.text);
            if (p != null && at + 1 < ts.size() && ts.get(at).text.equals(".") && ts.get(at + 1).ident) {
                String name = ts.get(at + 1).text;
                at += 2;
                int index = p.template.locations.indexOf(name);
                boolean more = at < ts.size() && (ts.get(at).text.equals(".") || ts.get(at).text.equals("["));
                int process = model.processes.indexOf(p);
                if (index >= 0 && !more)
                    return (s, d) -> s[process] == index ? 1 : 0;
                if (index < 0 && !p.template.identifiers.contains(name))
                    throw new Failure("Process " + p.name + " has no location or variable '" + name + "'.");
            } else if (p == null && !model.globals.contains(first.text))
                throw new Failure("Unknown name '" + first.text + "' in the query.");
            // the rest of a variable: fields and indices
            while (true) {
                if (accept(".")) {
                    if (at >= ts.size() || !ts.get(at++).ident)
                        throw syntax();
                } else if (accept("[")) {
                    expression();
                    expect("]");
                } else
                    return MAYBE;
            }
        }

        static int not(int v) {
            return v == 2 ? 2 : 1 - v;
        }

        static int or(int a, int b) {
            return a == 1 || b == 1 ? 1 : a == 2 || b == 2 ? 2 : 0;
        }
    }
}
