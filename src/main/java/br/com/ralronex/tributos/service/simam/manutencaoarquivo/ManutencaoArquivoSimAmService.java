/*
 * Defines the contract that each SIM-AM maintenance service implements.
 * ManutencaoArquivoSimAmFactory uses it to pick a service by record type.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Lists and edits the generated SIM-AM records of one record type.
 */
public interface ManutencaoArquivoSimAmService<T extends BaseArquivoSimAmDTO> {

    /**
     * The factory uses this value as the lookup key.
     */
    TipoRegistroSimAm getTipoRegistroSimAm();

    /**
     * Returns a page of one record type, filtered by the search text and by the date range.
     */
    Page<T> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable);

    /**
     * Saves the records only when none of them has an error; each error is kept on its record.
     */
    List<T> updateAll(List<T> arquivos);
}
