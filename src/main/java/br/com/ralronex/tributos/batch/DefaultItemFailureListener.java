/*
 * Logs read, process and write failures of chunk-oriented steps at error level with the exception
 * attached, and leaves every before/after callback empty. It holds no state, so each step can
 * register its own new instance.
 */
package br.com.ralronex.tributos.batch;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;

/**
 * Logs the item failures of a chunk step. The supertypes are raw so that the step configs can
 * register it under each listener type, cast to their own item types.
 */
@Slf4j
@SuppressWarnings("rawtypes")
public class DefaultItemFailureListener implements ItemReadListener, ItemProcessListener, ItemWriteListener {

    @Override
    public void beforeRead() {
    }

    @Override
    public void afterRead(Object item) {
    }

    @Override
    public void onReadError(Exception ex) {
        // Only the exception is known here, since the item itself could not be read.
        log.error("Erro na leitura do item: {}", ex.getMessage(), ex);
    }

    @Override
    public void beforeProcess(Object item) {
    }

    @Override
    public void afterProcess(Object item, Object result) {
    }

    @Override
    public void onProcessError(Object item, Exception e) {
        // The item is logged through its toString, so what appears depends on the item type of the
        // step.
        log.error("Erro no processamento do item {}: {}", item, e.getMessage(), e);
    }

    @Override
    public void beforeWrite(List items) {
    }

    @Override
    public void afterWrite(List items) {
    }

    @Override
    public void onWriteError(Exception exception, List items) {
        // Only the number of the chunk's items is logged, not the items themselves.
        log.error("Erro na gravação de {} itens: {}", items.size(), exception.getMessage(), exception);
    }
}
