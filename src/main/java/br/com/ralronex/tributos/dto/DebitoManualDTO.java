/*
 * Holds the input for a manually created debt, with Bean Validation constraints on the required
 * fields and lists, and turns it into a Debito entity through toEntity. toEntity copies the header
 * fields and fills a default program name. It then hands each tributo, parcela and observação to
 * its own DTO's toEntity and appends the results to the entity's collections. The validation
 * annotations are only checked when a validator runs; toEntity itself does not enforce them.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringUtils;

@Data
@NoArgsConstructor
public class DebitoManualDTO {

  @NotNull(message = "Exercício é obrigatório")
  private Long exercicio;

  @NotNull(message = "Tipo cadastro é obrigatório")
  private TipoCadastro tipoCadastro;

  @NotNull(message = "Cadastro é obrigatório")
  private Long cadastroGeral;

  @NotNull(message = "Dívida é obrigatória")
  private Long divida;

  @NotNull(message = "Subdivida é obrigatória")
  private Long subDivida;

  @NotNull(message = "Data de lançamento é obrigatória")
  private LocalDate dataLancamento;

  @NotNull(message = "Forma de correção é obrigatória")
  private Long formaCorrecao;

  private String tipoDebito;
  private Long exercicioProcesso;
  private Long processo;
  private String programa;
  /**
   * Defaults to true; getDebitoNaoValidaPermissaoDivida returns an instance with it set to false.
   * toEntity does not read it.
   */
  private Boolean validaPermissaoDivida = true;

  @NotEmpty(message = "Informe ao menos uma parcela")
  private List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();

  @NotEmpty(message = "Informe ao menos um tributo")
  private List<DebitoManualTributoDTO> tributos = new ArrayList<>();

  private List<DebitoManualObservacaoDTO> observacoes = new ArrayList<>();

  public static DebitoManualDTO getDebitoNaoValidaPermissaoDivida() {
    DebitoManualDTO debitoManualDTO = new DebitoManualDTO();
    debitoManualDTO.setValidaPermissaoDivida(Boolean.FALSE);
    return debitoManualDTO;
  }

  public Debito toEntity(Long entidade, String usuario) {
    var debito = new Debito();
    debito.setEntidade(entidade);
    debito.setDataLancamento(this.getDataLancamento());
    debito.setExercicio(this.getExercicio());

    // Guarded because toEntity can run on an instance that was never validated; a null
    // tipoCadastro leaves the entity's field unset.
    if (Objects.nonNull(this.getTipoCadastro()))
      debito.setTipoCadastro(this.getTipoCadastro().getValue());

    debito.setCadastroGeralId(this.getCadastroGeral());
    // The divida value is stored in the entity's guiaRecolhimento field.
    debito.setGuiaRecolhimento(this.getDivida());
    debito.setSubDivida(this.getSubDivida());
    debito.setUsuario(usuario);

    // A null, empty or whitespace-only programa falls back to the fixed name DebitoManual.
    if (StringUtils.isBlank(this.getPrograma())){
      debito.setPrograma("DebitoManual");
    } else {
      debito.setPrograma(programa);
    }

    // Only processo is checked here; exercicioProcesso is passed on as it is, even when null.
    if (Objects.nonNull(this.getProcesso()))
      debito.getProcessos().add(
          DebitoProcesso.of(this.getExercicioProcesso(),
                            this.getProcesso(),
                            "Processo informado durante geração de débito manual."));

    if (Objects.nonNull(this.getTributos()))
      this.getTributos().stream()
          .map(DebitoManualTributoDTO::toEntity)
          .forEach(debito.getTributos()::add);

    // Each parcela receives the entity's dataLancamento, copied from this DTO at the start of
    // toEntity, so that copy must happen before this step.
    if (Objects.nonNull(this.getParcelas()))
      this.getParcelas().stream()
          .map(parcela -> parcela.toEntity(usuario, debito.getDataLancamento()))
          .forEach(debito.getParcelas()::add);

    if (Objects.nonNull(this.getObservacoes()))
      this.getObservacoes().stream()
          .map(observacao -> observacao.toEntity(usuario))
          .forEach(debito.getObservacoes()::add);

    return debito;
  }
}
