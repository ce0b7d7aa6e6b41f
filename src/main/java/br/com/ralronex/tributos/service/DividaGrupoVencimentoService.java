/*
 * Manages a debt's due-date groups. save attaches a new group to an existing debt and numbers it
 * from the group's next due-date number. update loads the stored group and copies the base date,
 * the parcel count and the merged parcels from the incoming one. Both methods require parcels to
 * exist first, with exactly as many parcels as the declared count, and delete removes a group by
 * its composite id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;
import br.com.ralronex.tributos.repository.DividaGrupoVencimentoRepository;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DividaGrupoVencimentoService extends CrudService<DividaGrupoVencimento, DividaGrupoVencimentoId> {

    private final DividaGrupoVencimentoRepository dividaGrupoVencimentoRepository;
    private final DividaRepository dividaRepository;

    public DividaGrupoVencimentoService(DividaGrupoVencimentoRepository dividaGrupoVencimentoRepository,
                                        DividaRepository dividaRepository) {
        this.dividaGrupoVencimentoRepository = dividaGrupoVencimentoRepository;
        this.dividaRepository = dividaRepository;
    }

    public List<DividaGrupoVencimento> findByDividaId(Long id) {
        return dividaGrupoVencimentoRepository.findByDividaIdOrderByIdGrupoVencimentoAsc(id);
    }

    public DividaGrupoVencimento save(Long idDivida, DividaGrupoVencimento dividaGrupoVencimento) {
        // The debt must exist; its debt number is written into the group's id, and the group
        // number comes from getProximoNumeroVencimento.
        final var divida = dividaRepository.findById(idDivida).orElseThrow(
            () -> new EloValidationException(String.format("Não foi possível encontrar a dívida com o id %d.", idDivida)));

        validaParcela(dividaGrupoVencimento);

        dividaGrupoVencimento.setDivida(divida);
        dividaGrupoVencimento.getId().setDivida(divida.getDivida());
        dividaGrupoVencimento.getId().setGrupoVencimento(dividaGrupoVencimento.getProximoNumeroVencimento());
        // This runs only after the debt and the group number are set in the id.
        dividaGrupoVencimento.setDividaTributoParcelaId();

        return save(dividaGrupoVencimento, null);
    }

    /**
     * Only the base date, the parcel count and the parcels are taken from the incoming group; its
     * other fields are ignored. The check runs on the incoming data before anything is copied.
     */
    public DividaGrupoVencimento update(DividaGrupoVencimento dividaGrupoVencimentoAtualizado) {
        final var dividaGrupoVencimento = dividaGrupoVencimentoRepository
            .findById(dividaGrupoVencimentoAtualizado.getId())
            .orElseThrow(
                () -> new EloValidationException(String.format("Nāo foi possível encontrar o grupo de vencimento %d na dívida %d para exercício %d.",
                    dividaGrupoVencimentoAtualizado.getId().getGrupoVencimento(), dividaGrupoVencimentoAtualizado.getId().getDivida(), dividaGrupoVencimentoAtualizado.getId().getExercicio()))
            );

        validaParcela(dividaGrupoVencimentoAtualizado);

        dividaGrupoVencimento.setDataBase(dividaGrupoVencimentoAtualizado.getDataBase());
        dividaGrupoVencimento.setNumeroParcelas(dividaGrupoVencimentoAtualizado.getNumeroParcelas());
        dividaGrupoVencimento.mergeParcelas(dividaGrupoVencimentoAtualizado.getParcelas());
        return save(dividaGrupoVencimento, null);
    }

    /**
     * Rejects a group with no parcels, or with a count that differs from the parcel list size,
     * such as a count of 3 with 2 parcels; a null count makes the second check throw.
     */
    private void validaParcela(DividaGrupoVencimento dividaGrupoVencimento) {

        if(dividaGrupoVencimento.getParcelas().isEmpty()){
            throw new EloValidationException("Necessário ter parcela(s) gerada(s) para salvar o grupo de vencimento.");
        }

        if(!dividaGrupoVencimento.getNumeroParcelas().equals(dividaGrupoVencimento.getParcelas().size())){
            throw new EloValidationException("Necessário que a quantidade de parcela(s) gerada(s) seja igual ao número de parcelas.");
        }

    }

    public void delete(DividaGrupoVencimentoId id) {
        // Deletes by id without loading or checking the group first.
        dividaGrupoVencimentoRepository.deleteById(id);
    }

}
