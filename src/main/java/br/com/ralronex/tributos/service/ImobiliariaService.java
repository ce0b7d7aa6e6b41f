/*
 * Handles imobiliária records: paged RSQL listing and single lookups mapped to ImobiliariaDTO,
 * deletion that is refused when the repository reports linked cadastros, and save/edit that
 * persist the entity. Save builds a fresh entity from the DTO, while edit loads the stored one by
 * the path id and overwrites some of its fields. Both resolve the optional cadastro geral through
 * CadastroGeralService first. They then reject a person already tied to another imobiliária whose
 * cadastro geral is not logically deleted. A conflict throws EloValidationException before
 * repositoryesave is reached.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ImobiliariaDTO;
import br.com.ralronex.tributos.repository.ImobiliariaRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ImobiliariaService extends ReadOnlyService<Imobiliaria, Long> {

    private final ImobiliariaRepository imobiliariaRepository;
    private final CadastroGeralService cadastroGeralService;

    public ImobiliariaService(ImobiliariaRepository imobiliariaRepository,
            CadastroGeralService cadastroGeralService) {
        this.imobiliariaRepository = imobiliariaRepository;
        this.cadastroGeralService = cadastroGeralService;
    }

    /**
     * Filtering and paging come from the inherited findByRsql; Page.map converts each entity with
     * ImobiliariaDTO.of and keeps the page's size, number and total.
     */
    public Page<ImobiliariaDTO> getImobiliarias(String search, Pageable pageable) {
        Page<Imobiliaria> imobiliariasPaged = findByRsql(search, pageable);
        return imobiliariasPaged.map(ImobiliariaDTO::of);
    }

    /**
     * An unknown id throws EloValidationException instead of returning null, so a caller either
     * gets a DTO or an error.
     */
    public ImobiliariaDTO getResumo(Long id) {
        Imobiliaria imobiliariasCadastro = imobiliariaRepository.findById(id).orElseThrow(() -> new EloValidationException("Não foi possível encontrar os dados da imobiliária."));
        return ImobiliariaDTO.of(imobiliariasCadastro);
    }

    public void delete(Long id) {
        // hasCadastroVinculado returns a Boolean; Boolean.TRUE.equals treats a null answer like
        // false, so the delete goes ahead in that case.
        if (Boolean.TRUE.equals(imobiliariaRepository.hasCadastroVinculado(id))) {
            throw new EloValidationException("Não é possível remover esta Imobiliária pois existem cadastros vinculados.");
        }
        imobiliariaRepository.deleteById(id);
    }

    /**
     * A person may belong to only one imobiliária whose cadastro geral is not logically deleted.
     * Records with the given own id are dropped, so editing a record never conflicts with itself.
     * When several conflict, only the first id is reported.
     */
    private void validaVinculoPessoaImobiliaria(ImobiliariaDTO imobiliariaDTO) {
        validaVinculoPessoaImobiliaria(imobiliariaDTO, imobiliariaDTO.getId());
    }

    /**
     * The id to ignore is passed separately because save and edit take it from different places.
     * Save passes the DTO's own id: for a new record that is null, and since equals(null) is
     * false, no stored record is dropped. Edit passes the path id, so whatever id the DTO carries
     * plays no part there.
     */
    private void validaVinculoPessoaImobiliaria(ImobiliariaDTO imobiliariaDTO, Long idProprio) {
        List<Imobiliaria> imobiliarias = imobiliariaRepository
                .findByPessoaIdAndCadastroGeralExclusaoLogicaFalse(imobiliariaDTO.getPessoa().getId())
                .stream()
                .filter(imobiliaria -> !imobiliaria.getId().equals(idProprio))
                .collect(Collectors.toList());
        if (!imobiliarias.isEmpty()) {
            throw new EloValidationException(
                    String.format("Pessoa já vinculada com outra imobiliária %d",
                            imobiliarias.get(0).getId()));
        }
    }

    /**
     * The entity is detached and built from scratch, so any field not copied here is left at its
     * default. The cadastro geral lookup runs before the person check, so an unknown cadastro is
     * reported ahead of a person conflict.
     */
    public ImobiliariaDTO save(ImobiliariaDTO imobiliariaDTO) {
        Imobiliaria imobiliaria = new Imobiliaria();
        imobiliaria.setId(imobiliariaDTO.getId());
        imobiliaria.setPessoa(imobiliariaDTO.getPessoa());
        imobiliaria.setCadastroGeral(buscaCadastroGeral(imobiliariaDTO));
        imobiliaria.setAtivo(imobiliariaDTO.getAtivo());

        validaVinculoPessoaImobiliaria(imobiliariaDTO);

        return ImobiliariaDTO.of(imobiliariaRepository.save(imobiliaria));
    }

    public ImobiliariaDTO edit(Long id, ImobiliariaDTO imobiliariaDTO) {
        // Loading first means an unknown id fails with a message naming it, for example
        // "Imobiliária 8 não encontrada!" for id 8. Fields not set below keep their stored values.
        Imobiliaria imobiliaria = imobiliariaRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Imobiliária %d não encontrada!", id)));
        imobiliaria.setCadastroGeral(buscaCadastroGeral(imobiliariaDTO));
        imobiliaria.setPessoa(imobiliariaDTO.getPessoa());
        imobiliaria.setAtivo(imobiliariaDTO.getAtivo());

        validaVinculoPessoaImobiliaria(imobiliariaDTO, id);

        return ImobiliariaDTO.of(imobiliariaRepository.save(imobiliaria));
    }

    private CadastroGeral buscaCadastroGeral(ImobiliariaDTO imobiliariaDTO) {
         // The lookup runs only when both the tipo cadastro and the cadastro geral number are
         // given. If either one is null the method returns null, and the caller stores null, which
         // on edit clears any existing link. A pair with no match throws; for example tipo 1 with
         // cadastro 250 gives "Cadastro 1/250 não encontrado!".
         if (Objects.nonNull(imobiliariaDTO.getTipoCadastro()) && Objects.nonNull(imobiliariaDTO.getCadastroGeral())) {
            return cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(imobiliariaDTO.getTipoCadastro()),
                        imobiliariaDTO.getCadastroGeral())
                .orElseThrow(() ->
                    new EloValidationException(String.format("Cadastro %d/%d não encontrado!",
                              imobiliariaDTO.getTipoCadastro(), imobiliariaDTO.getCadastroGeral())));
        }

        return null;
    }
}
