/*
 * Stand-in for the platform's storage server client (pigeon): one engine that keeps its objects,
 * sorted lists and id counters in files under its folder, so data outlive a restart and every
 * process that uses the same folder sees the same data.
 */
package net.taltevan.pigeon.adapter;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import net.taltevan.pigeon.flexobject.FlexObjectEntry;
import net.taltevan.pigeon.flexobject.IFlexObjectFactory;
import net.taltevan.pigeon.idgenerator.IIdGenerator;
import net.taltevan.pigeon.list.IListFactory;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.lock.ILock;

public class FilePigeonEngine implements IPigeonEngine, IFlexObjectFactory, IListFactory, IIdGenerator, ILock {
    static final Comparator<SortListObject> ORDER = Comparator.comparing(SortListObject::getKey)
            .thenComparing(SortListObject::getObjid);

    final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();
    String dir;

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * The folder that holds the data.
     */
    protected File getRoot() {
        return new File(dir);
    }

    protected static String fileName(String name) {
        try {
            return "_" + URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    File file(String kind, String name) {
        File folder = new File(getRoot(), kind);
        folder.mkdirs();
        return new File(folder, fileName(name));
    }

    static byte[] read(File file) throws IOException {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (NoSuchFileException e) {
            return null;
        }
    }

    static void write(File file, byte[] bytes) throws IOException {
        File tmp = File.createTempFile("write", ".tmp", file.getParentFile());
        Files.write(tmp.toPath(), bytes);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Runs a read-modify-write of this folder's files alone, across threads and processes.
     */
    <T> T exclusive(Callable<T> work) throws Exception {
        synchronized (FilePigeonEngine.class) {
            File root = getRoot();
            root.mkdirs();
            try (FileChannel channel = FileChannel.open(new File(root, "lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                 FileLock lock = channel.lock()) {
                return work.call();
            }
        }
    }

    @Override
    public IFlexObjectFactory getFlexObjectFactory() {
        return this;
    }

    @Override
    public IListFactory getListFactory() {
        return this;
    }

    @Override
    public IIdGenerator getIdGenerator() {
        return this;
    }

    @Override
    public ILock getLock() {
        return this;
    }

    @Override
    public void addContent(String key, String content) throws Exception {
        saveBytes(key, content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void addContent(String key, byte[] content) throws Exception {
        saveBytes(key, content);
    }

    @Override
    public void saveContent(String key, String content) throws Exception {
        saveBytes(key, content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void saveBytes(String key, byte[] content) throws Exception {
        write(file("flex", key), content);
    }

    @Override
    public String getContent(String key) throws Exception {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getBytes(String key) throws Exception {
        return read(file("flex", key));
    }

    @Override
    public FlexObjectEntry getFlexObject(String key) throws Exception {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new FlexObjectEntry(bytes);
    }

    @Override
    public List<FlexObjectEntry> getFlexObjects(List<String> keys) throws Exception {
        List<FlexObjectEntry> result = new ArrayList<FlexObjectEntry>();
        for (String key : keys) {
            result.add(getFlexObject(key));
        }
        return result;
    }

    @Override
    public void deleteContent(String key) throws Exception {
        Files.deleteIfExists(file("flex", key).toPath());
    }

    @Override
    public ISortList getList(String name, boolean create) throws Exception {
        File file = file("list", name);
        if (!create && !file.exists()) {
            return null;
        }
        return new FileSortList(file);
    }

    @Override
    public long getId(final String name) throws Exception {
        return exclusive(() -> {
            File file = file("id", name);
            byte[] bytes = read(file);
            long id = bytes == null ? 10000 : Long.parseLong(new String(bytes, StandardCharsets.UTF_8)) + 1;
            write(file, Long.toString(id).getBytes(StandardCharsets.UTF_8));
            return id;
        });
    }

    @Override
    public void Lock(String key) {
        locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
    }

    @Override
    public void Unlock(String key) {
        locks.get(key).unlock();
    }

    /**
     * A list kept as one file of "key TAB objid" lines in list order.
     */
    class FileSortList implements ISortList {
        final File file;

        FileSortList(File file) {
            this.file = file;
        }

        List<SortListObject> entries() throws IOException {
            List<SortListObject> result = new ArrayList<SortListObject>();
            byte[] bytes = read(file);
            if (bytes != null) {
                for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                    int tab = line.indexOf('\t');
                    if (tab >= 0) {
                        result.add(new SortListObject(line.substring(0, tab), line.substring(tab + 1)));
                    }
                }
            }
            return result;
        }

        void change(final SortListObject obj, final boolean add) throws Exception {
            exclusive(() -> {
                TreeSet<SortListObject> set = new TreeSet<SortListObject>(ORDER);
                set.addAll(entries());
                if (add) {
                    set.add(obj);
                } else {
                    set.remove(obj);
                }
                StringBuilder text = new StringBuilder();
                for (SortListObject entry : set) {
                    text.append(entry.getKey()).append('\t').append(entry.getObjid()).append('\n');
                }
                write(file, text.toString().getBytes(StandardCharsets.UTF_8));
                return null;
            });
        }

        @Override
        public void add(SortListObject obj) throws Exception {
            change(obj, true);
        }

        @Override
        public void delete(SortListObject obj) throws Exception {
            change(obj, false);
        }

        @Override
        public List<SortListObject> getRange(int from, int number) throws Exception {
            List<SortListObject> all = entries();
            int end = number < 0 ? all.size() : (int) Math.min(all.size(), (long) from + number);
            int start = Math.max(from, 0);
            return start < end ? new ArrayList<SortListObject>(all.subList(start, end)) : new ArrayList<SortListObject>();
        }

        @Override
        public long getSize() throws Exception {
            return entries().size();
        }

        @Override
        public long getLessOrEqualPos(SortListObject probe) throws Exception {
            List<SortListObject> all = entries();
            int pos = -1;
            while (pos + 1 < all.size() && all.get(pos + 1).getKey().compareTo(probe.getKey()) <= 0) {
                pos++;
            }
            return pos;
        }
    }
}
