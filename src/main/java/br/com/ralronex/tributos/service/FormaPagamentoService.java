/*
 * Looks up payment form records through FormaPagamentoRepository: by id, all of them, by a list of
 * ids given to a parameter-based query, or the default one set per entity and year. The default
 * lookup takes the main entity and a year, reads the tax module's FORMA_PAGAMENTO_PADRAO
 * parameter, and uses that parameter's text value as the id of the record to load.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.exception.ParametroEntidadeExercicioNotFoundException;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.FormaPagamentoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class FormaPagamentoService extends CrudService<FormaPagamento, Long> {

  private final FormaPagamentoRepository formaPagamentoRepository;
  private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
  private final ExercicioService exercicioService;
  private final EntidadeRepository entidadeRepository;

  public FormaPagamentoService(FormaPagamentoRepository formaPagamentoRepository, ParametroEntidadeExercicioService parametroEntidadeExercicioService, ExercicioService exercicioService, EntidadeRepository entidadeRepository) {
    this.formaPagamentoRepository = formaPagamentoRepository;
      this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
      this.exercicioService = exercicioService;
      this.entidadeRepository = entidadeRepository;
  }


  /**
   * Answers straight from formaPagamentoRepository rather than from the inherited implementation.
   */
  @Override
  public FormaPagamento findOne(Long id) {
    return formaPagamentoRepository.findOne(id);
  }

  public List<FormaPagamento> findFormaPagamentoParcelamento(List<Long> parcelamentos) {
    return this.formaPagamentoRepository.findFormaPagamentoParametroParcelamento(parcelamentos);
  }

    public List<FormaPagamento> findAll() {
        return formaPagamentoRepository.findAll();
    }

    /**
     * When the Optional is empty, the year comes from exercicioService. getExercicio is called
     * even when a year is given, because orElse evaluates its argument first.
     */
    public FormaPagamento findFormaPagamentoPadrao(Optional<Long> exercicio) {

        // Optional.of needs a non-null entity here; entidade ends up null only if that entity's
        // getId returns null.
        Long entidade = Optional.of(this.entidadeRepository.findByEntidadeprincipal()).map(Entidade::getId).orElse(null);
        Long exercicioLong = exercicio.orElse(exercicioService.getExercicio());
        ParametroEntidadeExercicio parametroEntidadeExercicio =
                this.parametroEntidadeExercicioService.findByKey(entidade, exercicioLong, ModuloEnum.MODULO_TRIBUTARIO.getValue(), ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO.getValue());
        // The parameter must exist and have non-empty text, which must parse as a Long: a value of
        // "3" loads record 3, while text that is not a number makes Long.valueOf throw
        // NumberFormatException.
        if (!Objects.isNull(parametroEntidadeExercicio) && !parametroEntidadeExercicio.getValor().isEmpty()) {
            return formaPagamentoRepository.findOne(Long.valueOf(parametroEntidadeExercicio.getValor()));
        } else {
            throw new ParametroEntidadeExercicioNotFoundException(String.format("Parâmetro %s não encontrado para o exercício %d", ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO.getValue(), exercicioLong));
        }
    }
}
