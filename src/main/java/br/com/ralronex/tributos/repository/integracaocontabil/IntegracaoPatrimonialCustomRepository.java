/*
 * Declares the custom reads of the patrimonial integration: one per kind of movement over a list
 * of days, plus a count-and-sum totalizer driven by an RSQL search string.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;

import java.time.LocalDate;
import java.util.List;

public interface IntegracaoPatrimonialCustomRepository {

    List<ItemIntegracaoPatrimonialDTO> findInscricoesDiversas(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findCancelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornoCancelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findEstornosParcelamentos(List<LocalDate> datas);

    List<ItemIntegracaoPatrimonialDTO> findReabilitacoesParcelamentos(List<LocalDate> datas);

    /**
     * Unlike the movement reads, this one takes search text instead of dates and returns one
     * totals object instead of items.
     */
    TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String search);
}
