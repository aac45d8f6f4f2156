package com.evdazo.nativeengine;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native MCL script engine (libMclEngine_bgengine / libMclEngine_applauncher, reached through
 * the native methods of MclEngineProxy, MclFunctionParams, MclEnvironment, MclVariable, ...), which cannot be had
 * here. The Shadow* classes beside it route those native methods to this state:
 * named variables, aliases, registered functions, callbacks and providers, services, and the values behind each
 * m_Peer. Running a project reads a plain text project file (see README.md, "The engine stand-in"): one
 * instruction a line, "TRIGRAM|arg|arg...", calling the plug-in method registered for the trigram.
 */
public final class NativeEngine {
    private static final String TAG = "MclDroidJava";
    public static final String VERSION = "stand-in 1.0";

    /** A script value: a variable, a named variable's value or a parameter; null when empty. */
    public static final class Variable {
        public final String name;
        volatile String value;
        volatile byte[] raw; // the bytes of a value set from raw data (MclVariant.Set(MclRawData))
        boolean released;

        Variable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    /** One argument of an instruction call: a literal or a script variable. */
    static final class Arg {
        final String literal;
        final Variable variable;

        Arg(String literal, Variable variable) {
            this.literal = literal;
            this.variable = variable;
        }

        String text() {
            return variable != null ? variable.value : literal;
        }
    }

    /** The parameters of one instruction call (MclFunctionParams). */
    static final class Call {
        final List<Arg> args = new ArrayList<>();
        final Map<String, Arg> named = new LinkedHashMap<>();
    }

    /** The environment of a running instruction (MclEnvironment). */
    static final class Env {
        final long interpreterId;
        final int line;
        Long errorCode;
        String errorMessage;
        final Map<Long, String> systemVariables = new ConcurrentHashMap<>();

        Env(long interpreterId, int line) {
            this.interpreterId = interpreterId;
            this.line = line;
        }
    }

    /** What a MclSyntaxError raised. */
    static final class Syntax {
        String raised;
    }

    /** A registered instruction: trigram, plug-in object and method name. */
    public static final class Function {
        public final Object plugin;
        public final String method;
        public final boolean hasErrorTag;
        public final long level;

        Function(Object plugin, String method, boolean hasErrorTag, long level) {
            this.plugin = plugin;
            this.method = method;
            this.hasErrorTag = hasErrorTag;
            this.level = level;
        }
    }

    /** A registered named variable: its provider object and getter/setter method names, or a kept value. */
    static final class NamedVariable {
        final Object provider;
        final String getter;
        final String setter;
        final int access;
        final boolean range;
        String value;

        NamedVariable(Object provider, String getter, String setter, int access, boolean range) {
            this.provider = provider;
            this.getter = getter;
            this.setter = setter;
            this.access = access;
            this.range = range;
        }
    }

    /** A project launched: its file, and the outcome once run. */
    static final class Project {
        final File file;
        final CountDownLatch done = new CountDownLatch(1);
        boolean ok;

        Project(File file) {
            this.file = file;
        }
    }

    private static final AtomicLong nextPeer = new AtomicLong(0x1000);
    private static final Map<Long, Object> peers = new ConcurrentHashMap<>();

    // Engine state kept for the life of the process, as the native library keeps it.
    static volatile boolean initialized;
    static Object terminalInstance;
    static Object terminalService;
    static String mclRoot;
    static String tmpFolder;
    static String mutexPath;
    static String projectDirectory;
    static String projectConfig;
    static volatile boolean registrationDone;
    static volatile boolean pairing;
    static final Map<String, String> aliases = new ConcurrentHashMap<>();
    static final Map<String, NamedVariable> namedVariables = new ConcurrentHashMap<>();
    static final Map<String, Function> functions = new ConcurrentHashMap<>();
    static final Map<String, Object> callbacks = new ConcurrentHashMap<>();
    static final Map<String, Object> services = new ConcurrentHashMap<>();
    static final Map<String, String> components = new ConcurrentHashMap<>();
    static final Map<String, String> parameters = new ConcurrentHashMap<>();
    /** What MclParameterService.Reset reads again: the files given to SetParameterFile, then the values Set since. */
    static final Set<String> parameterFiles = Collections.synchronizedSet(new LinkedHashSet<String>());
    static final Map<String, String> parametersSet = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    // State of the projects run.
    static final Map<String, Variable> scriptVariables = new ConcurrentHashMap<>();
    static final Map<String, MessageQueue> queues = new ConcurrentHashMap<>();
    static final Map<String, Trigger> triggers = new ConcurrentHashMap<>();
    /** The IO trigger events delivered to the scripts, in order: the trigger, the event's name and values. */
    static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    static volatile Project lastProject;
    /** The stop requests (OnStopRequest) so far: a project stops at its next line once there is a new one. */
    static final AtomicLong stopRequests = new AtomicLong();

    private NativeEngine() {
    }

    // ---------------------------------------------------------------- peers

    static long newPeer(Object value) {
        long peer = nextPeer.incrementAndGet();
        peers.put(peer, value);
        return peer;
    }

    static void release(long peer) {
        peers.remove(peer);
    }

    static <T> T peer(long peer, Class<T> type) {
        Object o = peers.get(peer);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /** Makes an object of the project's own classes over a peer (their constructors are package-private). */
    static <T> T wrap(Class<T> type, Object value) {
        try {
            Constructor<T> c = type.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(newPeer(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    /** The service of that name, made once and kept. */
    static synchronized <T> T service(String name, Class<T> type) {
        Object s = services.get(name);
        if (s == null) {
            s = wrap(type, name);
            services.put(name, s);
        }
        return type.cast(s);
    }

    // ---------------------------------------------------------------- for tests and the start command

    /** Forgets the variables and errors of the projects run (registrations stay, as in the process). */
    public static void resetRun() {
        scriptVariables.clear();
        errors.clear();
        lastProject = null;
        queues.clear();
        triggers.clear();
        events.clear();
    }

    /** A script variable's value after a run (null when empty or unknown). */
    public static String variable(String name) {
        Variable v = scriptVariables.get(name.toUpperCase(Locale.ROOT));
        return v == null ? null : v.value;
    }

    /** Gives a script variable a value, as an assignment in a project would. */
    public static void setVariable(String name, String value) {
        scriptVariable(name).value = value;
    }

    /** The errors of the runs: "line N: ERROR code message" (MclEnvironment.SetError) or "line N: SYNTAX ..." */
    public static List<String> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    public static Function function(String trigram) {
        return functions.get(trigram.toUpperCase(Locale.ROOT));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Waits for the last launched project to end; returns whether it ran to its end without syntax error. */
    public static boolean awaitProject(long timeoutMs) throws InterruptedException {
        Project p = lastProject;
        if (p == null) {
            return false;
        }
        return p.done.await(timeoutMs, TimeUnit.MILLISECONDS) && p.ok;
    }

    /** The parameters of one call, from the fields of a project line (for tests of instructions' argument reading). */
    public static long newFunctionParams(String... fields) {
        Call call = new Call();
        for (String f : fields) {
            addField(call, f);
        }
        return newPeer(call);
    }

    /** A new environment, as an instruction receives it. */
    public static long newEnvironment() {
        return newPeer(new Env(0, 0));
    }

    /** The error that an environment holds: "code message", or null. */
    public static String environmentError(long envPeer) {
        Env env = peer(envPeer, Env.class);
        return env == null || env.errorCode == null ? null : env.errorCode + " " + env.errorMessage;
    }

    /** What a MclSyntaxError raised, or null. */
    public static String syntaxError(long syntaxPeer) {
        Syntax s = peer(syntaxPeer, Syntax.class);
        return s == null ? null : s.raised;
    }

    public static long newSyntaxError() {
        return newPeer(new Syntax());
    }

    public static String summary() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Variable> e : new java.util.TreeMap<>(scriptVariables).entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue().value == null ? "" : e.getValue().value).append('\n');
        }
        for (String e : errors()) {
            b.append(e).append('\n');
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- variables

    static Variable scriptVariable(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        Variable v = scriptVariables.get(key);
        if (v == null) {
            v = new Variable(key, null);
            scriptVariables.put(key, v);
        }
        return v;
    }

    static String format(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static String format(boolean b) {
        return b ? "Y" : "N";
    }

    static String format(com.evdazo.TriState t) {
        return t == com.evdazo.TriState.tsTrue ? "Y" : t == com.evdazo.TriState.tsFalse ? "N" : null;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static char asByte(String s, char def) {
        return isEmpty(s) ? def : s.charAt(0);
    }

    /** MCL truth: 1/Y/T/E is true, 0/N/F/D false; else the default. */
    static boolean asBool(String s, boolean def) {
        if (isEmpty(s)) {
            return def;
        }
        char c = s.trim().isEmpty() ? ' ' : s.trim().charAt(0);
        if ("1yYtTeE".indexOf(c) >= 0) {
            return true;
        }
        if ("0nNfFdD".indexOf(c) >= 0) {
            return false;
        }
        return def;
    }

    static com.evdazo.TriState asTristate(String s, com.evdazo.TriState def) {
        if (isEmpty(s)) {
            return def;
        }
        char c = s.trim().isEmpty() ? ' ' : s.trim().charAt(0);
        if ("1yYtTeE".indexOf(c) >= 0) {
            return com.evdazo.TriState.tsTrue;
        }
        if ("0nNfFdD".indexOf(c) >= 0) {
            return com.evdazo.TriState.tsFalse;
        }
        return def;
    }

    static double asDouble(String s, double def) {
        if (isEmpty(s)) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long asLong(String s, long def) {
        if (isEmpty(s)) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            double d = asDouble(s, Double.NaN);
            return Double.isNaN(d) ? def : (long) d;
        }
    }

    // ---------------------------------------------------------------- named variables

    static boolean registerNamedVariable(String name, Object provider, String getter, String setter, int access, boolean range) {
        if (name == null) {
            return false;
        }
        namedVariables.put(name.toUpperCase(Locale.ROOT), new NamedVariable(provider, getter, setter, access, range));
        return true;
    }

    /** The variable of that name, else the range ("MST_*") with the longest prefix that the name starts with. */
    static NamedVariable namedVariable(String key) {
        NamedVariable nv = namedVariables.get(key);
        if (nv != null) {
            return nv;
        }
        int best = -1;
        for (Map.Entry<String, NamedVariable> e : namedVariables.entrySet()) {
            String prefix = e.getKey().substring(0, Math.max(e.getKey().length() - 1, 0));
            if (e.getValue().range && e.getKey().endsWith("*") && key.startsWith(prefix) && prefix.length() > best) {
                nv = e.getValue();
                best = prefix.length();
            }
        }
        return nv;
    }

    static String getNamedVariable(String name) {
        String key = name == null ? null : name.toUpperCase(Locale.ROOT);
        NamedVariable nv = key == null ? null : namedVariable(key);
        if (nv == null) {
            return engineVariable(key);
        }
        if (nv.provider != null && nv.getter != null) {
            Variable v = new Variable(name, null);
            if (!Boolean.TRUE.equals(callAccessor(nv.provider, nv.getter, v, nv.range ? key : null))) {
                return null;
            }
            return v.value;
        }
        return nv.value;
    }

    /**
     * The engine's own variables, computed when read: DATETIME_TIMESTAMP_UTC, the device's current UTC time in PGD's
     * form (yyyyMMddHHmmss); SYS_CPU_ARCH, the architecture the engine library runs as (the device's first ABI).
     */
    static String engineVariable(String key) {
        if ("DATETIME_TIMESTAMP_UTC".equals(key)) {
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return utc.format(new java.util.Date());
        }
        if ("SYS_CPU_ARCH".equals(key)) {
            return android.os.Build.SUPPORTED_ABIS.length == 0 ? null : android.os.Build.SUPPORTED_ABIS[0];
        }
        return null;
    }

    static boolean setNamedVariable(String name, String value) {
        if (name == null) {
            return false;
        }
        String key = name.toUpperCase(Locale.ROOT);
        NamedVariable nv = namedVariable(key);
        if (nv == null) {
            // a variable the script or the Java side sets first (e.g. the ADM_ pairing values)
            nv = new NamedVariable(null, null, null, 0, false);
            namedVariables.put(key, nv);
        }
        if (nv.provider != null && nv.setter != null) {
            return Boolean.TRUE.equals(callAccessor(nv.provider, nv.setter, new Variable(name, value), nv.range ? key : null));
        }
        if (nv.provider != null && nv.getter != null) {
            return false; // read-only
        }
        nv.value = value;
        return true;
    }

    /** Calls a provider's getter or setter with a MclVariant over the variable (and the name, for a range). */
    private static Object callAccessor(Object provider, String methodName, Variable v, String rangeName) {
        try {
            Class<?> variantClass = Class.forName("com.evdazo.MclVariant", true, provider.getClass().getClassLoader());
            Object variant = variantClass.getConstructor(long.class).newInstance(newPeer(v));
            if (rangeName != null) {
                Method m = findMethod(provider.getClass(), methodName, String.class, variantClass);
                if (m == null) {
                    Log.e(TAG, "stand-in engine: no method " + methodName + "(String, MclVariant) on " + provider.getClass().getName());
                    return null;
                }
                m.setAccessible(true);
                return m.invoke(provider, rangeName, variant);
            }
            Method m = findMethod(provider.getClass(), methodName, variantClass);
            if (m == null) {
                Log.e(TAG, "stand-in engine: no method " + methodName + "(MclVariant) on " + provider.getClass().getName());
                return null;
            }
            m.setAccessible(true);
            return m.invoke(provider, variant);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "stand-in engine: " + methodName + " failed", e.getCause());
            return null;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "stand-in engine: " + methodName + " not callable", e);
            return null;
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- aliases and file locations

    static String aliasKey(String alias) {
        String a = alias.trim().toUpperCase(Locale.ROOT);
        if (a.startsWith("%") && a.endsWith("%") && a.length() > 1) {
            return a;
        }
        if (a.startsWith("<") && a.endsWith(">")) {
            return a;
        }
        return "<" + a + ">";
    }

    static boolean setAlias(String alias, String location) {
        if (alias == null || location == null) {
            return false;
        }
        aliases.put(aliasKey(alias), location);
        return true;
    }

    /** The location of an alias ("SD", "<SD>" or "%DCIM%"), resolved; null when it is no alias. */
    static String aliasLocation(String name) {
        if (name == null) {
            return null;
        }
        String loc = aliases.get(aliasKey(name));
        return loc == null ? null : resolve(loc, 0);
    }

    /** Resolves the <ALIAS> and %ALIAS% parts of a file name into a path with '/' separators. */
    static String resolve(String name, int depth) {
        if (name == null) {
            return null;
        }
        String s = name.replace('\\', '/');
        for (int guard = 0; guard < 16 && depth < 8; guard++) {
            int lt = s.indexOf('<');
            int gt = lt < 0 ? -1 : s.indexOf('>', lt);
            String key = null;
            int start = 0;
            int end = 0;
            if (lt >= 0 && gt > lt) {
                key = s.substring(lt, gt + 1).toUpperCase(Locale.ROOT);
                start = lt;
                end = gt + 1;
            } else {
                int p1 = s.indexOf('%');
                int p2 = p1 < 0 ? -1 : s.indexOf('%', p1 + 1);
                if (p1 >= 0 && p2 > p1) {
                    key = s.substring(p1, p2 + 1).toUpperCase(Locale.ROOT);
                    start = p1;
                    end = p2 + 1;
                }
            }
            if (key == null) {
                break;
            }
            String loc = aliases.get(key);
            if (loc == null) {
                break; // an unknown alias stays as it is
            }
            s = s.substring(0, start) + resolve(loc, depth + 1) + s.substring(end);
        }
        return s.replaceAll("/{2,}", "/");
    }

    // ---------------------------------------------------------------- functions and projects

    static boolean registerFunction(String trigram, Object plugin, String method, boolean hasErrorTag, long level) {
        if (trigram == null || plugin == null || method == null) {
            return false;
        }
        functions.put(trigram.toUpperCase(Locale.ROOT), new Function(plugin, method, hasErrorTag, level));
        return true;
    }

    static File projectFile(String projectName) {
        // "AUTO" launches the startup file that SetupProject was given (MclEngineProxyHelper.startProject)
        String path = resolve("AUTO".equalsIgnoreCase(projectName) && projectConfig != null ? projectConfig : projectName, 0);
        File f = new File(path);
        if (!f.isAbsolute() && projectDirectory != null) {
            f = new File(resolve(projectDirectory, 0), path);
        }
        return f;
    }

    /** LaunchProject: the interpreter thread is started through the terminal instance, as the engine does. */
    static boolean launch(String projectName) {
        if (!initialized || projectName == null) {
            return false;
        }
        File file = projectFile(projectName);
        if (!file.isFile()) {
            Log.e(TAG, "stand-in engine: no project file " + file);
            return false;
        }
        Project project = new Project(file);
        lastProject = project;
        voice(); // the engine loads the project's voice part, if it uses voice
        long interpreterId = newPeer(project);
        Method start = terminalInstance == null ? null
                : findMethod(terminalInstance.getClass(), "OnStartInterpreterThread", long.class);
        if (start == null) {
            return dispatch(interpreterId);
        }
        try {
            start.setAccessible(true);
            return Boolean.TRUE.equals(start.invoke(terminalInstance, interpreterId));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "stand-in engine: cannot start the interpreter thread", e);
            return false;
        }
    }

    /** DispatchInterpreter: runs the project of that interpreter, line by line. */
    static boolean dispatch(long interpreterId) {
        Project project = peer(interpreterId, Project.class);
        if (project == null) {
            return false;
        }
        try {
            project.ok = run(project.file, interpreterId);
            return project.ok;
        } finally {
            System.out.print(summary());
            project.done.countDown();
        }
    }

    static boolean run(File file, long interpreterId) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            errors.add("line 0: SYNTAX cannot read " + file + ": " + e.getMessage());
            return false;
        }
        long stops = stopRequests.get();
        for (int i = 0; i < lines.size(); i++) {
            int lineNo = i + 1;
            if (stopRequests.get() != stops) {
                Log.i(TAG, "stand-in engine: stop request, the project ends before line " + lineNo);
                return true; // the project ends there, as one that ran to its end
            }
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("@") && eq > 1 && line.indexOf('|') < 0) {
                scriptVariable(line.substring(1, eq).trim()).value = line.substring(eq + 1);
                continue;
            }
            if (!call(line, lineNo, interpreterId)) {
                return false;
            }
        }
        return true;
    }

    private static void addField(Call call, String field) {
        if (field.startsWith("@") && field.length() > 1) {
            call.args.add(new Arg(null, scriptVariable(field.substring(1).trim())));
        } else if (field.startsWith("$") && field.indexOf('=') > 1) {
            int eq = field.indexOf('=');
            String key = field.substring(1, eq).trim().toUpperCase(Locale.ROOT);
            String value = field.substring(eq + 1);
            call.named.put(key, value.startsWith("@") && value.length() > 1
                    ? new Arg(null, scriptVariable(value.substring(1).trim())) : new Arg(value, null));
        } else if (field.startsWith("\\")) {
            call.args.add(new Arg(field.substring(1), null));
        } else {
            call.args.add(new Arg(field, null));
        }
    }

    /** Runs one instruction line; false when it stops the project (syntax error). */
    static boolean call(String line, int lineNo, long interpreterId) {
        String[] fields = line.split("\\|", -1);
        String trigram = fields[0].trim().toUpperCase(Locale.ROOT);
        Function f = functions.get(trigram);
        if (f == null) {
            errors.add("line " + lineNo + ": SYNTAX unknown instruction " + trigram);
            Log.e(TAG, "stand-in engine: line " + lineNo + ": unknown instruction " + trigram);
            return false;
        }
        Call call = new Call();
        call.args.add(new Arg(trigram, null));
        for (int i = 1; i < fields.length; i++) {
            addField(call, fields[i]);
        }
        Env env = new Env(interpreterId, lineNo);
        Syntax syntax = new Syntax();
        Object[] args;
        Method m;
        try {
            ClassLoader cl = f.plugin.getClass().getClassLoader();
            Class<?> envClass = Class.forName("com.evdazo.MclEnvironment", true, cl);
            Class<?> paramsClass = Class.forName("com.evdazo.MclFunctionParams", true, cl);
            Class<?> syntaxClass = Class.forName("com.evdazo.MclSyntaxError", true, cl);
            Object envObj = envClass.getConstructor(long.class).newInstance(newPeer(env));
            Object paramsObj = paramsClass.getConstructor(long.class).newInstance(newPeer(call));
            Object syntaxObj = syntaxClass.getConstructor(long.class).newInstance(newPeer(syntax));
            m = handler(f.plugin.getClass(), f.method, envClass, paramsClass, syntaxClass);
            if (m == null) {
                errors.add("line " + lineNo + ": SYNTAX no method " + f.method + " for " + trigram);
                return false;
            }
            Class<?>[] types = m.getParameterTypes();
            args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == envClass ? envObj : types[i] == paramsClass ? paramsObj : syntaxObj;
            }
            m.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in engine: cannot call " + f.method, e);
        }
        try {
            m.invoke(f.plugin, args);
        } catch (InvocationTargetException e) {
            // the engine reports an exception that escapes a plug-in method as an error of the line
            Log.e(TAG, "stand-in engine: line " + lineNo + ": " + trigram + " threw", e.getCause());
            env.errorCode = 1L;
            env.errorMessage = String.valueOf(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (env.errorCode != null) {
            errors.add("line " + lineNo + ": ERROR " + env.errorCode + " " + env.errorMessage);
        }
        if (syntax.raised != null) {
            errors.add("line " + lineNo + ": SYNTAX " + syntax.raised);
            return false;
        }
        return true;
    }

    /** The plug-in method: that name, taking the environment, parameters and syntax error in any order. */
    private static Method handler(Class<?> type, String name, Class<?>... kinds) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != 3) {
                    continue;
                }
                List<Class<?>> want = new ArrayList<>(java.util.Arrays.asList(kinds));
                for (Class<?> p : m.getParameterTypes()) {
                    want.remove(p);
                }
                if (want.isEmpty()) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- parameters of a call

    static Arg arg(long peer, long index) {
        Call c = peer(peer, Call.class);
        if (c == null || index < 0 || index >= c.args.size()) {
            return null;
        }
        return c.args.get((int) index);
    }

    static Arg arg(long peer, String key) {
        Call c = peer(peer, Call.class);
        return c == null || key == null ? null : c.named.get(key.toUpperCase(Locale.ROOT));
    }

    static long count(long peer) {
        Call c = peer(peer, Call.class);
        return c == null ? 0 : c.args.size();
    }

    /** A variable argument as the engine hands it to Java: a new peer over the script variable. */
    static long variablePeer(Arg a) {
        return a == null || a.variable == null ? 0 : newPeer(a.variable);
    }

    static String text(Arg a) {
        return a == null ? null : a.text();
    }

    static void recordError(Env env, long id, String message) {
        env.errorCode = id;
        env.errorMessage = message;
    }

    // ---------------------------------------------------------------- voice

    /**
     * The voice service of a project that uses voice (MclVoiceService): the engine's voice state, kept while that
     * project is the last launched. A project file says it uses voice with a line "#!VOICE" (a comment to the run).
     */
    public static final class Voice {
        final Project project;
        final com.evdazo.MclVoiceService service;
        volatile boolean testDialog;
        volatile boolean userPreferences;
        final List<String> keycodes = Collections.synchronizedList(new ArrayList<String>());

        Voice(Project project) {
            this.project = project;
            this.service = wrap(com.evdazo.MclVoiceService.class, this);
        }

        /** VOICE_ASR_AUDIO_SOURCE: the audio source that the Java side reported (onAudioSourceChange). */
        boolean audioSource(com.evdazo.MclVariant value) {
            int source = audioSource;
            return value.Set(source >= 0 && source < 3 ? "IWB".substring(source, source + 1) : "N");
        }

        /** VOICE_ENERGY_LEVEL, the sound's energy in dB ([-72;18]): nothing is captured here, so the floor. */
        boolean energyLevel(com.evdazo.MclVariant value) {
            return value.Set(-72L);
        }

        /** VOICE_FX_THRESHOLD, the speech detection threshold in hundredths of dB: the floor. */
        boolean threshold(com.evdazo.MclVariant value) {
            return value.Set(-7200L);
        }

        /** Whether the speech-test dialog is entered (EnterTestDialog, until LeaveTestDialog). */
        public boolean inTestDialog() {
            return testDialog;
        }

        /** Whether the user preferences are shown (RequestShowSettings, until OnCloseUserPreferences). */
        public boolean showsUserPreferences() {
            return userPreferences;
        }

        /** The voice key codes received (OnVoiceKeycode), in order. */
        public List<String> keycodes() {
            synchronized (keycodes) {
                return new ArrayList<>(keycodes);
            }
        }
    }

    /** The prompts of the voice service (GetStringResource): "%1" takes the value. */
    static final Map<String, String> voicePrompts = Collections.singletonMap("OP_VOLUME_PROMPT", "Level %1");
    /** The voice variables of a voice project (read-only) and the getters of Voice that give them. */
    private static final Map<String, String> voiceVariables = Map.of("VOICE_ASR_AUDIO_SOURCE", "audioSource",
            "VOICE_ENERGY_LEVEL", "energyLevel", "VOICE_FX_THRESHOLD", "threshold");
    /** The audio source: 0 internal (as the device starts), 1 wired, 2 Bluetooth headset. */
    static volatile int audioSource;
    private static Project voiceChecked;
    private static Voice voice;

    /** The voice state of the last launched project; null when there is none or it does not use voice. */
    public static synchronized Voice voice() {
        Project p = lastProject;
        if (p != voiceChecked) {
            voiceChecked = p;
            voice = p != null && usesVoice(p.file) ? new Voice(p) : null;
            for (Map.Entry<String, String> e : voiceVariables.entrySet()) {
                if (voice != null) {
                    namedVariables.put(e.getKey(), new NamedVariable(voice, e.getValue(), null, 0, false));
                } else {
                    namedVariables.remove(e.getKey());
                }
            }
        }
        return voice;
    }

    private static boolean usesVoice(File projectFile) {
        try {
            for (String line : Files.readAllLines(projectFile.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().equalsIgnoreCase("#!VOICE")) {
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "stand-in engine: cannot read " + projectFile, e);
        }
        return false;
    }

    // ---------------------------------------------------------------- raw data, message queues, IO triggers

    /** The bytes behind a MclRawData / MclRawDataMutable. */
    static final class Raw {
        byte[] data = new byte[0];
    }

    /** The values behind a MclVariantVector. */
    static final class Vector {
        final List<Variable> values = Collections.synchronizedList(new ArrayList<Variable>());
    }

    /** A message of a queue: an id and its data. */
    static final class Message {
        final String id;
        final byte[] data;

        Message(String id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    /** A message queue of the engine (MclMessageQueue): a message stays at the head until it is removed. */
    static final class MessageQueue {
        private final java.util.LinkedList<Message> messages = new java.util.LinkedList<>();

        synchronized void add(Message m) {
            messages.add(m);
            notifyAll();
        }

        /** The head message, waiting up to timeoutMs for one (a negative timeout waits until there is one). */
        synchronized Message head(long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (messages.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (timeoutMs >= 0 && left <= 0) {
                        return null;
                    }
                    wait(timeoutMs < 0 ? 0 : left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            return messages.getFirst();
        }

        synchronized void remove(Message m) {
            messages.remove(m);
        }

        synchronized int size() {
            return messages.size();
        }
    }

    /** An IO trigger that a script started: its provider and the listener it was given. */
    static final class Trigger {
        final String name;
        final com.evdazo.IMclIoTriggerProvider provider;
        com.evdazo.IMclIoTriggerListener listener;
        volatile boolean stopped;

        Trigger(String name, com.evdazo.IMclIoTriggerProvider provider) {
            this.name = name;
            this.provider = provider;
        }
    }

    static byte[] rawBytes(Object rawData) {
        Raw r = rawData == null ? null
                : peer(((com.evdazo.MclRawData) rawData).getPeer(), Raw.class);
        return r == null ? null : r.data;
    }

    static com.evdazo.MclRawData newRawData(byte[] data) {
        Raw r = new Raw();
        r.data = data;
        return wrap(com.evdazo.MclRawData.class, r);
    }

    /** Puts a message into the named queue (made if new), as a script's message is queued; returns its id. */
    public static String enqueue(String queue, String data) {
        String id = Long.toString(nextPeer.incrementAndGet());
        queues.computeIfAbsent(queue.toUpperCase(Locale.ROOT), k -> new MessageQueue())
                .add(new Message(id, data.getBytes(StandardCharsets.UTF_8)));
        return id;
    }

    /** The number of messages still in the named queue. */
    public static int queued(String queue) {
        MessageQueue q = queues.get(queue.toUpperCase(Locale.ROOT));
        return q == null ? 0 : q.size();
    }

    /**
     * Starts an IO trigger of a script, "PREFIX:name" (e.g. "EMPMSG:orders"), as the engine does: the provider that
     * registered the prefix (RegisterIoTriggerProvider) sets it up and starts a listener over it. False when no
     * provider has the prefix or it refuses.
     */
    public static boolean startIoTrigger(String trigger) {
        int colon = trigger.indexOf(':');
        Object provider = callbacks.get("IoTriggerProvider:" + trigger.substring(0, Math.max(colon, 0)));
        if (colon < 0 || !(provider instanceof com.evdazo.IMclIoTriggerProvider)) {
            return false;
        }
        String name = trigger.substring(colon + 1);
        Trigger t = new Trigger(trigger, (com.evdazo.IMclIoTriggerProvider) provider);
        t.listener = wrap(com.evdazo.IMclIoTriggerListener.class, t);
        if (!t.provider.Setup(0, name, "") || !t.provider.StartListener(name, t.listener)) {
            return false;
        }
        triggers.put(trigger, t);
        return true;
    }

    /** Stops a script's IO trigger: its provider stops the listener; later events are refused. */
    public static boolean stopIoTrigger(String trigger) {
        Trigger t = triggers.get(trigger);
        if (t == null || t.stopped) {
            return false;
        }
        t.stopped = true;
        return t.provider.StopListener(t.listener);
    }

    /** The events that a script's IO trigger received: each the text of the event's values. */
    @SuppressWarnings("unchecked")
    public static List<List<String>> ioTriggerEvents(String trigger) {
        List<List<String>> list = new ArrayList<>();
        synchronized (events) {
            for (Object[] e : events) {
                if (((Trigger) e[0]).name.equals(trigger)) {
                    list.add((List<String>) e[2]);
                }
            }
        }
        return list;
    }

    /** All the IO trigger events delivered, in order: "NAME value;value..." (the name the provider fired). */
    @SuppressWarnings("unchecked")
    public static List<String> ioTriggerEvents() {
        List<String> list = new ArrayList<>();
        synchronized (events) {
            for (Object[] e : events) {
                List<String> values = (List<String>) e[2];
                list.add(e[1] + (values.isEmpty() ? "" : " " + String.join(";", values)));
            }
        }
        return list;
    }
}
