// Stand-in for the platform's query data set: rows to iterate, closed after use.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();
}
