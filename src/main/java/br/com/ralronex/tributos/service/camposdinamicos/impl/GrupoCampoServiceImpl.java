/*
 * Manages groups of dynamic fields and checks them before every save. The save hook links each
 * field to its group and then validates the group against every stored group with the same
 * funcionalidade. Identifiers must be unique across all those fields, and multiple-choice fields
 * need at least one alternative. Each validation's dependent field must name either a stored
 * dynamic field of that funcionalidade or a fixed entity field annotated with DynamicValidation.
 * getCamposParaValidacao builds that list of allowed names, and the two detail lookups only
 * delegate to the field repository.
 */
package br.com.ralronex.tributos.service.camposdinamicos.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.camposdinamicos.CampoValidacaoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class GrupoCampoServiceImpl extends CrudService<GrupoCampo, Long> implements GrupoCampoService {

    private final GrupoCampoRepository grupoCampoRepository;

    private final CampoRepository campoRepository;

    public GrupoCampoServiceImpl(GrupoCampoRepository grupoCampoRepository, CampoRepository campoRepository) {
        this.grupoCampoRepository = grupoCampoRepository;
        this.campoRepository = campoRepository;
    }

    @Override
    protected void beforeSave(GrupoCampo grupoCampo, Authentication authentication) {

        // Only fields with no group get this one as their owner, so the back-reference is set
        // before validation and persistence; fields already pointing at a group are left
        // unchanged.
        grupoCampo.getCampos().forEach( c -> {
            if (Objects.isNull(c.getGrupoCampo())) {
                c.setGrupoCampo(grupoCampo);
            }
        }
        );

        // Validation runs before the base class hook, so any EloValidationException aborts the
        // save before the base save logic runs.
        validaCadastroCampoDinamico(grupoCampo);

        super.beforeSave(grupoCampo, authentication);
    }

    @Override
    public List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos) {
        return campoRepository.getCampoDetalhesPorFuncionalidade(funcionalidadeCampos);
    }

    @Override
    public List<CampoDetalheDTO> getCamposByFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos) {
        return campoRepository.getCamposByFuncionalidade(funcionalidadeCampos);
    }

    private void validaCadastroCampoDinamico(GrupoCampo grupoCampo) {

        // Collects fields from all stored groups of the same funcionalidade. When the group
        // already has an id, its own stored fields are dropped so they are not counted against its
        // incoming version. Example: stored A has x and y, stored B has z, and A is resubmitted
        // with x and z. A's x and y are removed, the list becomes z, x, z, and z is reported as
        // duplicated.
        List<Campo> campos = grupoCampoRepository.findByFuncionalidade(grupoCampo.getFuncionalidade())
                .stream()
                .map(GrupoCampo::getCampos)
                .flatMap(Collection::stream)
                .filter(campo -> {
                    if (Objects.nonNull(grupoCampo.getId())) {
                        return !campo.getGrupoCampo().equals(grupoCampo);
                    }
                    return true;
                })
                 .collect(Collectors.toList());
        // The incoming fields are added after filtering, so the duplicate check also catches
        // repeats inside the group being saved.
        campos.addAll(grupoCampo.getCampos());

        // Verificação de identificadores duplicados
        List<String> identificadoresDuplicados = ListUtils.findDuplicateItems(campos.stream().map(Campo::getIdentificador).collect(Collectors.toList()));
        // Duplicates stop validation at once, so the checks below run only when identifiers are
        // unique.
        if (!identificadoresDuplicados.isEmpty()) {
            throw new EloValidationException(String.format("Existem identificadores duplicados na funcionalidade %s: %s.",
                    grupoCampo.getFuncionalidade().getDescricao(),
                    String.join(", ", identificadoresDuplicados)));
        }

        List<CampoValidacaoDTO> camposPossiveis = getCamposParaValidacao(grupoCampo.getFuncionalidade());
        List<String> erros = new ArrayList<>();
        // Only the fields of the group being saved are checked here. Problems are gathered rather
        // than thrown one by one, so a single exception reports all of them, one per line.
        grupoCampo.getCampos().forEach(campo -> {
            if (TipoCampo.MULTIPLA_ESCOLHA.equals(campo.getTipo()) && campo.getAlternativas().isEmpty()) {
                erros.add(String.format("O campo múltipla escolha '%s' deve ter ao menos uma alternativa.", campo.getDescricao()));
            }
            campo.getValidacoes().forEach(validacao -> {
                // Names are matched without regard to case, so a dependent field written as "AREA"
                // is accepted when the allowed name is "area".
                if (camposPossiveis.stream().noneMatch(c -> c.getNome().equalsIgnoreCase(validacao.getCampoDependente()))) {
                    erros.add(String.format("Validação do campo '%s' - O campo dependente '%s' não foi localizado.", campo.getDescricao(), validacao.getCampoDependente()));
                }
            });
        });

        if (!erros.isEmpty()) {
            throw new EloValidationException(String.format("Existem inconsistências no cadastro de campos:%n%s", String.join("\n", erros)));
        }
    }

    @Override
    public List<CampoValidacaoDTO> getCamposParaValidacao(FuncionalidadeCampo funcionalidadeCampo) {
        Stream<CampoValidacaoDTO> camposDinamicos = campoRepository.findAllByGrupoFuncionalidade(funcionalidadeCampo).stream()
                .map(CampoValidacaoDTO::from);
        // SEGMENTO adds the fixed fields of both the property register and the segment. Any other
        // value outside the four listed cases yields only stored dynamic fields. A null
        // funcionalidade makes the switch throw NullPointerException.
        switch (funcionalidadeCampo) {
            case TERRENO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliario.class, "Cadastro Imobiliário"));
                break;
            case SEGMENTO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliario.class, "Cadastro Imobiliário"));
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliarioSegmento.class, "Segmento"));
                break;
            case MOBILIARIO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroMobiliario.class, "Cadastro Mobiliário"));
                break;
            case LOGRADOURO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(LogradouroTestada.class, "Logradouro Testada"));
                break;
                default:
            }
        return camposDinamicos
                .collect(Collectors.toList());
    }

    /**
     * Reflection reads only fields declared directly on the class, not inherited ones. Each field
     * name comes with the label of its first DynamicValidation annotation and the given group
     * name, and is marked not dynamic. The stream is lazy and is consumed by the collect in
     * getCamposParaValidacao.
     */
    private Stream<CampoValidacaoDTO> getCamposFixos(Class classToInspect, String name) {
        return Stream.of(classToInspect.getDeclaredFields()).filter(field -> field.isAnnotationPresent(DynamicValidation.class))
                .map(annotatedField -> {
                    DynamicValidation[] annotation = annotatedField.getAnnotationsByType(DynamicValidation.class);
                    CampoValidacaoDTO campoValidacaoDTO = new CampoValidacaoDTO();
                    campoValidacaoDTO.setNome(annotatedField.getName());
                    campoValidacaoDTO.setDescricao(annotation[0].label());
                    campoValidacaoDTO.setDescricaoGrupo(name);
                    campoValidacaoDTO.setDinamico(Boolean.FALSE);
                    return campoValidacaoDTO;
                });
    }
}
