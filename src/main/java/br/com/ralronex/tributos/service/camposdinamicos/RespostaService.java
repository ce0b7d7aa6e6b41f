/*
 * Validates and reads answers to dynamic fields. validaRespostas loads the funcionalidade's fields
 * into a map keyed by id and checks each submitted answer against it. getRespostasAgrupadas loads
 * one record's stored answers through findRespostas, which picks the repository by funcionalidade,
 * and spreads them over the funcionalidade's groups. Both run in read-only transactions.
 */
package br.com.ralronex.tributos.service.camposdinamicos;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.LogradouroTestadaRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Answers to the dynamic fields of a funcionalidade.
 */
@Service
@RequiredArgsConstructor
public class RespostaService {

    private final CampoRepository campoRepository;
    private final GrupoCampoRepository grupoCampoRepository;
    private final LogradouroTestadaRepository logradouroTestadaRepository;
    private final CadastroGeralRepository cadastroGeralRepository;

    /**
     * Each answer must be to a field of the funcionalidade, each field answered once, and a
     * MULTIPLA_ESCOLHA field answered with one of its alternatives.
     */
    @Transactional(readOnly = true)
    public void validaRespostas(List<? extends Resposta> respostas, FuncionalidadeCampo funcionalidade) {
        // Collectors.toMap throws IllegalStateException if two fields share an id; the map lets
        // each answer be checked with a single lookup.
        Map<Long, Campo> campos = campoRepository.findAllByGrupoFuncionalidade(funcionalidade).stream()
                .collect(Collectors.toMap(Campo::getId, Function.identity()));
        // Duplicates are checked before membership, so a repeated field is reported first even
        // when other answers are invalid. Every answer must carry a campo, or this mapping throws
        // NullPointerException.
        List<Long> repetidos = ListUtils.findDuplicateItems(respostas.stream()
                .map(resposta -> resposta.getCampo().getId())
                .collect(Collectors.toList()));
        if (!repetidos.isEmpty()) {
            throw new EloValidationException(String.format("Campos respondidos mais de uma vez: %s.", repetidos));
        }
        respostas.forEach(resposta -> {
            // Matched by id only; a miss means the field belongs to none of the funcionalidade's
            // groups.
            Campo campo = campos.get(resposta.getCampo().getId());
            if (Objects.isNull(campo)) {
                throw new EloValidationException(String.format("Campo %d não pertence à funcionalidade %s.",
                        resposta.getCampo().getId(), funcionalidade.getDescricao()));
            }
            // Only MULTIPLA_ESCOLHA answers have their value checked; answers to other field types
            // pass with any value.
            if (TipoCampo.MULTIPLA_ESCOLHA.equals(campo.getTipo()) && !campo.getAlternativas().contains(resposta.getResposta())) {
                throw new EloValidationException(String.format("Resposta '%s' não é uma alternativa do campo '%s'.",
                        resposta.getResposta(), campo.getDescricao()));
            }
        });
    }

    /**
     * One entry per group of the funcionalidade, with the answers the record of the given id
     * holds for the group's fields.
     */
    @Transactional(readOnly = true)
    public List<GrupoRespostasDTO> getRespostasAgrupadas(FuncionalidadeCampo funcionalidade, Long id) {
        // Loaded once and filtered per group below. An answer whose field has no group in this
        // funcionalidade ends up in no entry.
        List<? extends Resposta> respostas = findRespostas(funcionalidade, id);
        // A group with no answers still gets an entry, with an empty list; entries follow the
        // order the repository returns the groups in.
        return grupoCampoRepository.findByFuncionalidade(funcionalidade).stream()
                .map(grupo -> {
                    GrupoRespostasDTO dto = new GrupoRespostasDTO();
                    dto.setGrupo(grupo.getId());
                    dto.setRespostasPreenchidas(respostas.stream()
                            .filter(resposta -> grupo.equals(resposta.getCampo().getGrupoCampo()))
                            .map(RespostaDTO::from)
                            .collect(Collectors.toList()));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<? extends Resposta> findRespostas(FuncionalidadeCampo funcionalidade, Long id) {
        // Only LOGRADOURO and AVULSO are read, each through its own repository query; the id is
        // passed on unchanged.
        if (FuncionalidadeCampo.LOGRADOURO.equals(funcionalidade)) {
            return logradouroTestadaRepository.findRespostasLogradouro(id);
        }
        if (FuncionalidadeCampo.AVULSO.equals(funcionalidade)) {
            return cadastroGeralRepository.findRespostasAvulso(id);
        }
        // Any other funcionalidade, including null, ends here with IllegalArgumentException rather
        // than an empty list.
        throw new IllegalArgumentException("Respostas não suportadas para a funcionalidade " + funcionalidade);
    }
}
